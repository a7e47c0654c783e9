package modbus.tesla.scada;

import android.content.DialogInterface;

/**
 * OnClick() Response when user cancels deletion of
 * selected script from database.
 */
final class CancelScriptDeleteListener implements DialogInterface.OnClickListener{
	final ScriptListFragment host;
	
	CancelScriptDeleteListener(ScriptListFragment host){
		this.host = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which){
		// The dialog just closes; the script is left unchanged.
		dialog.cancel();
	}
}
