/*
 * Closes the overwrite confirmation dialog without starting an export.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class OverwriteCancelListener implements DialogInterface.OnClickListener {
	final ExportNameListener exportListener;

	OverwriteCancelListener(ExportNameListener listener) {
		exportListener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

	}
}
