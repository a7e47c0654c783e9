/*
 * Password dialog button handler. If the typed text equals the project's admin password, it opens
 * the Design activity; otherwise it shows a wrong-password toast and cancels the dialog.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

final class PasswordDesignListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
	private final EditText input;

	PasswordDesignListener(MainActivity activity, EditText input){
		this.activity = activity;
		this.input = input;
	}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // String.equals returns false when getAdminPass yields null, so no input matches in that
        // case.
        if (this.input.getText().toString().equals(ProjectSettings.getAdminPass())) {
           Intent i = new Intent(activity, Design.class);
           activity.startActivity(i);
		} else {
			Toast.makeText(activity, activity.getString(R.string.password_wrong_toast_message), Toast.LENGTH_LONG).show();
			dialogInterface.cancel();
        }
    }
}
