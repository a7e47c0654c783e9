/*
 * Dialog button handler that closes its dialog by cancelling it, so any cancel listener on that
 * dialog runs too.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

	CloseDialogListener(MainActivity activity){
		this.activity = activity;
	}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
