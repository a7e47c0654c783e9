/*
 * Dialog button handler whose click cancels the dialog, so any cancel listener registered on that
 * dialog also runs.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class QuitDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

	QuitDialogListener(MainActivity activity){
		this.activity = activity;
	}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
