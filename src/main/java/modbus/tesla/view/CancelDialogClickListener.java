/*
 * Dialog button handler that cancels its dialog when clicked; onClick does not use the stored
 * MultiTrendView.
 */
package modbus.tesla.view;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener 
{
	final MultiTrendView owner;

	CancelDialogClickListener(MultiTrendView owner) 
	{
		this.owner=owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
	}
}
