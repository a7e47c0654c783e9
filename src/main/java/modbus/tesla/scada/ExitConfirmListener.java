/*
 * Dialog button handler that calls TagManager.disconnectAll for the display screens activity and
 * then finishes that activity.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class ExitConfirmListener implements android.content.DialogInterface.OnClickListener {

	final DisplayScreens screens;

	public final void onClick(DialogInterface dialoginterface, int i) {
		modbus.tesla.client.TagManager.disconnectAll(screens);
		screens.finish();
	}

	ExitConfirmListener(DisplayScreens displayscreens) {
		screens = displayscreens;
	}
}
