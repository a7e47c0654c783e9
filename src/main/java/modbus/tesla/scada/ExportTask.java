/*
 * Writes a project backup through FileUtils.createBackup on a background thread behind a
 * cancelable progress dialog. The dialog is built in the constructor and shown in onPreExecute.
 * Cancelling flips running through onCancelled. A backup that returns a result shows a toast
 * naming the path with a success or error message. AsyncTask skips onPostExecute for a cancelled
 * task, so a cancelled export shows no toast.
 */
package modbus.tesla.scada;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import modbus.tesla.util.FileUtils;

final class ExportTask extends AsyncTask {
	final MainActivity activity;
	private final ProgressDialog progressDialog;
	private boolean running = true;
	Context context;
	String filePath;

	public ExportTask(MainActivity owner, Context context, String filePath) {
		super();
		this.activity = owner;
		this.filePath = filePath;
		this.context = context;
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new ExportCancelListener(this));
	}

	public final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	protected final Object doInBackground(Object... params)  {
		if (running) {
			boolean result = FileUtils.createBackup(activity, filePath);
			return(result);
		} else
			return(false);
	}

	@Override
	protected final void onCancelled() {
		running = false;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean boolResult = (Boolean) result;
		if (progressDialog.isShowing())
			progressDialog.dismiss();

		if (boolResult==true) {
			Toast.makeText(activity, activity.getString(R.string.file_exported_message) + " " + filePath, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity, activity.getString(R.string.file_export_error_message) + " " + filePath, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected final void onPreExecute() {
		progressDialog.setMessage(context.getResources().getString(R.string.exporting));
		progressDialog.show();
	}
}
