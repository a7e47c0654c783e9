/*
 * On confirmation, starts an ExportTask to the already-built path through the owning MainActivity.
 * The task replaces that activity's backgroundTask, so the export proceeds onto the existing file
 * path.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class OverwriteConfirmListener implements DialogInterface.OnClickListener {
	final ExportNameListener exportListener;
	private final String filePath;

	OverwriteConfirmListener(ExportNameListener listener, String path) {
		exportListener = listener;
		filePath = path;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		exportListener.parent.backgroundTask = new ExportTask(exportListener.parent, exportListener.parent, filePath);
		exportListener.parent.backgroundTask.execute();
	}
}
