/*
 * Confirm action of a dialog: reads a count from the EditText and starts a ReportSaveTask with it
 * as the period and key as the report name.
 */
package modbus.tesla.view;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

final class ParseCountClickListener implements DialogInterface.OnClickListener 
{
	final MultiTrendView owner;

	private final EditText input;
	private final String key;

	ParseCountClickListener(MultiTrendView owner, EditText input, String key) 
	{
		this.owner = owner;
		this.input = input;
		this.key = key;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		// Falls back to 10 when the text is empty or not an integer.
		int count = 10;
		try
		{
			count = Integer.parseInt(input.getText().toString());
		}
		catch(NumberFormatException e)
		{
			Log.e("TeslaModbusSCADA", "MultiTrend2ObjectView:"+e.toString());
		}
		new ReportSaveTask(owner, key, count).execute();
	}
}
