/*
 * Cancel handler for the download progress dialog: cancelling the dialog calls cancel(true) on the
 * task, and the copy loop stops at its next isCancelled check.
 */
package modbus.tesla.scada.settings;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final DownloadTask downloadTask;

    DownloadCancelListener(DownloadTask downloadTask1) {
        downloadTask = downloadTask1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        downloadTask.cancel(true);
    }
}
