/*
 * Handles the Cancel button of the single-view delete dialog. It only closes the dialog, so the
 * view and its stored row stay as they were.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class DeleteViewCancelListener implements DialogInterface.OnClickListener
{
	final ScriptDesignFragment fragment;
	
	DeleteViewCancelListener(ScriptDesignFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();
	}

}
