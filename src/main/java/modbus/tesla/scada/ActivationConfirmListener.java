/*
 * Button handler for the activation dialog. It stores the typed key and then checks it. If the
 * check passes, it shows a confirmation toast and opens the file selector rooted at the projects
 * directory, expecting a result. Otherwise it shows a failure toast and cancels the dialog.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

final class ActivationConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
	private final EditText input;

	ActivationConfirmListener(MainActivity activity, EditText input){
		this.activity = activity;
		this.input = input;
	}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AppPreferences.setKey(this.input.getText().toString());
        // setKey runs before verifyKey, and the entered text stays stored even when verification
        // fails.
        if (AppPreferences.verifyKey(activity)) {
        	Toast.makeText(activity, activity.getString(R.string.activation_toast_message), Toast.LENGTH_LONG).show();
            Intent open = new Intent(activity, FileSelectActivity.class);
            open.putExtra("root", StoragePaths.projectsDir);
            // Request code 0 is the code MainActivity gets back when the file selector returns.
            activity.startActivityForResult(open, 0);
           } else {
        	Toast.makeText(activity, activity.getString(R.string.activationnon_toast_message), Toast.LENGTH_LONG).show();
            dialogInterface.cancel();
        }
    }
}
