package modbus.tesla.scada;

import android.content.DialogInterface;

/**
 * Implements a listener for a Dialog box click event. When this is set on a Dialog box
 * OnClick handler method, a click event causes this listener to be invoked.
 */
final class DismissDialogListener2 implements DialogInterface.OnClickListener
{
	final ScriptDesignFragment host;
	
	/**
	 * The click cancels the dialog whichever button was pressed, and nothing in the host fragment
	 * changes.
	 */
	DismissDialogListener2(ScriptDesignFragment host)
	{
		this.host = host;
	}

	/**
	* Dismisses the confirmation dialog box.
	* @param dialog	    - Passes a reference to the dialog box that's responding.
	* @param which		- Identifies which button was clicked.
	*/
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Do nothing: the user has elected to abort the operation.
		dialog.cancel();
	}
}
