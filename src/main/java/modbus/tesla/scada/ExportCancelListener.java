/*
 * Cancels the attached ExportTask, interrupting it, when its progress dialog is cancelled.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class ExportCancelListener implements DialogInterface.OnCancelListener {
	final ExportTask task;

	ExportCancelListener(ExportTask exportTask) {
		task = exportTask;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
