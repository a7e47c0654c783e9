/*
 * Dialog button handler with an empty click method, so pressing its button runs no code of its
 * own.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

	NoOpDialogListener(MainActivity activity){
		this.activity = activity;
	}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        }

}
