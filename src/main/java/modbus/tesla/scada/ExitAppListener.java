/*
 * Dialog button handler that disconnects every tag connection through TagManager and then finishes
 * MainActivity, in that order, so disconnection runs before the activity is asked to close.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

import modbus.tesla.client.TagManager;

final class ExitAppListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

	ExitAppListener(MainActivity activity){
		this.activity = activity;
	}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
		TagManager.disconnectAll(activity);
		activity.finish();
		}
}
