/*
 * Dialog button handler that deletes one screen, then walks every type 11 object, parses its
 * description as a screen number, shifts it against the deleted position and writes the row back.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;

import modbus.tesla.provider.DeviceConfig;
import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.provider.ScreenHelper;

final class DeleteScreenConfirmListener implements DialogInterface.OnClickListener
{
	final ScreensActivity activity;
	
	/**
	 * screenId is the row removed by deleteScreen, while position is the screen number compared
	 * during renumbering.
	 */
	private final long screenId;
	private final long position;

	DeleteScreenConfirmListener(ScreensActivity activity, long screenId, long position)
	{
		this.activity = activity;
		this.screenId = screenId;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		ScreenHelper.deleteScreen(activity.getContext(), screenId);

		/*
			Fix all objects of type 11 (which hold a screen number)
			 but assign zero (0) if number was same as deleted one
			 otherwise decrement what was more than deleted one
		*/
		final Cursor cursor = ObjectHelper.getCursorByTypeId(activity.getContext(), 11);
		int udsNumber;
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
		// never runs.
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			DeviceConfig config = new DeviceConfig();
			config.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			ObjectHelper.loadObjectRow(activity.getContext(), config);
			try
			{
				udsNumber = Integer.parseInt(config.getDescription());
				// Example with position 3: "5" becomes "4", "3" becomes "0" and "2" stays "2".
				if(udsNumber > position)
					--udsNumber;
				else if(udsNumber == position)
					udsNumber = 0;
				config.setDescription(Integer.toString(udsNumber));
			}
			catch (NumberFormatException e)
			{
				// A non-numeric description is logged and kept as it was, yet the row is still
				// written back below.
				Log.e("TeslaModbusSCADA", "ScreensActivity: " + e.toString());
			}
			ObjectHelper.updateObjectRow(activity.getContext(), config);
			cursor.moveToNext();
		}
		cursor.close();
	}
}
