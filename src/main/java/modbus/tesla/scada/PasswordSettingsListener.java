/*
 * Password dialog button handler. If the typed text equals the project's admin password, it opens
 * the Settings activity from the settings subpackage; otherwise it shows a wrong-password toast
 * and cancels the dialog.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import modbus.tesla.scada.settings.Settings;

final class PasswordSettingsListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
	private final EditText input;

	PasswordSettingsListener(MainActivity activity, EditText input){
		this.activity = activity;
		this.input = input;
	}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The comparison is exact and case-sensitive, and no trimming is applied to the typed
        // text.
        if (this.input.getText().toString().equals(ProjectSettings.getAdminPass())) {
           Intent open = new Intent(activity, Settings.class);
           activity.startActivity(open);
        } else {
			Toast.makeText(activity, activity.getString(R.string.password_wrong_toast_message), Toast.LENGTH_LONG).show();
			dialogInterface.cancel();
        }
    }
}
