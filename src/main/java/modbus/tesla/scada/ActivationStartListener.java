/*
 * Button handler for the activation dialog. Once the typed key verifies, it locks the screen
 * orientation and starts a ConnectTask aimed at DisplayScreens. If the key fails, it shows a toast
 * and cancels the dialog.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.Toast;

final class ActivationStartListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
	private final EditText input;

	ActivationStartListener(MainActivity activity, EditText input){
		this.activity = activity;
		this.input = input;
	}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AppPreferences.setKey(this.input.getText().toString());
        if (AppPreferences.verifyKey(activity)) {
        	Toast.makeText(activity, activity.getString(R.string.activation_toast_message), Toast.LENGTH_LONG).show();
            // The sensor variant of the current orientation keeps the screen in that orientation
            // while still allowing a 180-degree flip. Any value other than landscape, including
            // undefined, selects portrait.
            int orientation = activity.getResources().getConfiguration().orientation;
           	if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
           		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
           		} else {
           			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
           		}
           	// The task is kept in activity.displayTask, and its context is set before execute is
           	// called.
           	activity.displayTask = new ConnectTask(activity,DisplayScreens.class);
           	activity.displayTask.setContext(activity);
           	activity.displayTask.execute();
           } else {
        	Toast.makeText(activity, activity.getString(R.string.activationnon_toast_message), Toast.LENGTH_LONG).show();
            dialogInterface.cancel();
        }
    }
}
