package modbus.tesla.scada;

import android.content.DialogInterface;

/**
 * Exit from editing current script, not saving changes
 */
final class CancelScriptEditListener implements DialogInterface.OnClickListener{
	final ScriptListFragment host;
	
	CancelScriptEditListener(ScriptListFragment host){
		this.host = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which){
		// Closing drops whatever was typed; nothing is written.
		dialog.cancel();
	}
	
}
