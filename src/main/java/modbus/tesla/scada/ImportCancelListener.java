/*
 * Cancels the attached ImportTask, interrupting it, when its progress dialog is cancelled.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class ImportCancelListener implements DialogInterface.OnCancelListener {
	final ImportTask task;

	ImportCancelListener(ImportTask importTask) {
		task = importTask;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
