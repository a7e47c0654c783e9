/*
 * Dialog button handler that disconnects all tag connections and then starts an ImportTask for the
 * stored text. The task is kept in the activity's secondaryTask field.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

import modbus.tesla.client.TagManager;

final class RunTaskDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
	private final String text;

	RunTaskDialogListener(MainActivity activity, String text){
		this.activity = activity;
		this.text = text;
	}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
		TagManager.disconnectAll(activity);
        activity.secondaryTask = new ImportTask(activity, activity, this.text);
        activity.secondaryTask.execute();
    }
}
