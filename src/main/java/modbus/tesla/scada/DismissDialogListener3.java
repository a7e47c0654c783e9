/*
 * Dialog button handler for the display screens activity whose click simply cancels the dialog it
 * came from.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class DismissDialogListener3 implements DialogInterface.OnClickListener {

	final DisplayScreens screens;

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.cancel();
	}

	DismissDialogListener3(DisplayScreens displayscreens) {
		screens = displayscreens;
	}
}
