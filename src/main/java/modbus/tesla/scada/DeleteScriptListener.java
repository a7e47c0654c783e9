package modbus.tesla.scada;

import android.content.DialogInterface;

import modbus.tesla.provider.ScreenHelper;

/**
 * OnClick() Response when user confirms that they want to delete
 * the selected script from the database.
 */
final class DeleteScriptListener implements DialogInterface.OnClickListener{
	final ScriptListFragment host;
	
	private final long csv_id;
	DeleteScriptListener(ScriptListFragment host,long id){
		this.host = host;
		csv_id=id;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which){
		// Deletes at once, using the id captured when the context menu item was chosen.
		ScreenHelper.deleteScreen(host.getActivity(),csv_id);
	}
}
