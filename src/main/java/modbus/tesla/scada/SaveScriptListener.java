/*
 * Handles the OK button of the script name dialog and saves the typed name as a screen row, using
 * fixed values for the remaining fields.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;
import android.widget.EditText;

import modbus.tesla.provider.ScreenHelper;

/**
 * Completes editing current script with new name
 */
final class SaveScriptListener implements DialogInterface.OnClickListener{
	final ScriptListFragment host;
	
	private final long csv_id;
	private final EditText textname;
	SaveScriptListener(ScriptListFragment host,long id,EditText input){
		this.host = host;
		csv_id=id;
		textname=input;
	}
 
	@Override
	public final void onClick(DialogInterface dialog, int which){
		// An id of 0 means no row exists yet, so a new row is inserted; any other id is updated in
		// place.
		if (csv_id==0){	// Adding new script
			ScreenHelper.insertScreen(host.getActivity(),textname.getText().toString(),2,"","");
		}
		else // Updating existing script
		{
			ScreenHelper.updateScreen(host.getActivity(),csv_id,textname.getText().toString(),2,"","");
		}		
	}
}
