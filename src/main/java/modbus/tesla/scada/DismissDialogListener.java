/*
 * Dialog button handler that cancels its dialog when clicked, which also fires any cancel listener
 * registered on it.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

	DismissDialogListener(MainActivity activity){
		this.activity = activity;
	}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

}
