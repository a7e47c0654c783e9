/*
 * Dialog button handler that hides its dialog by cancelling it, which also runs any cancel
 * listener set on that dialog.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class HideDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

	HideDialogListener(MainActivity activity){
		this.activity = activity;
	}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

}
