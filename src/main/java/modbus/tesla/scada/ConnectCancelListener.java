/*
 * Cancels the attached ConnectTask, interrupting it, when its progress dialog is cancelled.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class ConnectCancelListener implements DialogInterface.OnCancelListener {
	final ConnectTask task;

	ConnectCancelListener(ConnectTask connectTask) {
		task = connectTask;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
