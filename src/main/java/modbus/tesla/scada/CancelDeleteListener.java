/*
 * Dialog button handler holding a ScreenDesign that only cancels the dialog, changing no stored or
 * on-screen state.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class CancelDeleteListener implements DialogInterface.OnClickListener
{
	final ScreenDesign screen;
	
	CancelDeleteListener(ScreenDesign screen)
	{
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}
}
