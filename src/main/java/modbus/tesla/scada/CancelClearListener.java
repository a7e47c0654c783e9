/*
 * Dialog button handler holding a ScreenDesign that only cancels the dialog; the stored screen is
 * never read.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class CancelClearListener implements DialogInterface.OnClickListener
{
	final ScreenDesign screen;
	
	CancelClearListener(ScreenDesign screen)
	{
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}
}
