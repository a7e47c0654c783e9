/*
 * Password dialog button handler. If the typed text equals the project's admin password, it opens
 * TagProvider with two extras; otherwise it shows a wrong-password toast and cancels the dialog.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

final class PasswordTagListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
	private final EditText input;

	PasswordTagListener(MainActivity activity, EditText input){
		this.activity = activity;
		this.input = input;
	}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (this.input.getText().toString().equals(ProjectSettings.getAdminPass())) {
       		Intent open = new Intent(activity, TagProvider.class);
       		// An empty "pointer" and a "pagecount" of 2 are passed as extras for TagProvider to
       		// read when it starts.
       		open.putExtra("pointer", "");
       		open.putExtra("pagecount", 2);
       		activity.startActivity(open);
        } else {
           	Toast.makeText(activity, activity.getString(R.string.password_wrong_toast_message), Toast.LENGTH_LONG).show();
           	dialogInterface.cancel();
        }
    }
}
