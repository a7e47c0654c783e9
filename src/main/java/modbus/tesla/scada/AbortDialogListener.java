/*
 * Dialog button handler whose click cancels the dialog, which also runs any cancel listener
 * registered on that dialog.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class AbortDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

	AbortDialogListener(MainActivity activity){
		this.activity = activity;
	}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    	dialogInterface.cancel();
    }
}
