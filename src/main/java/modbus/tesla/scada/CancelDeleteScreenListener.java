/*
 * Dialog button handler holding a ScreensActivity that only cancels the dialog; the activity field
 * is never read here.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class CancelDeleteScreenListener implements DialogInterface.OnClickListener
{
	final ScreensActivity activity;
	
	CancelDeleteScreenListener(ScreensActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}
}
