/*
 * Restores a backup file with FileUtils.restoreBackup on a background thread behind a cancelable
 * progress dialog. On success it resets the provider's database and reloads ProjectSettings, so
 * cached settings match the restored data. A failed restore only shows an error toast naming the
 * path.
 */
package modbus.tesla.scada;

import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import modbus.tesla.provider.ScadaTeslaProvider;
import modbus.tesla.util.FileUtils;

final class ImportTask extends AsyncTask {
	final MainActivity activity;
	private final ProgressDialog progressDialog;
	private boolean running = true;
	Context context;
	String filePath;

	public ImportTask(MainActivity owner, Context context, String filePath) {
		super();
		this.activity = owner;
		this.filePath = filePath;
		this.context = context;
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new ImportCancelListener(this));
	}

	public final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	protected final Object doInBackground(Object... params) {
		if (running) {
			boolean result = FileUtils.restoreBackup(filePath);
			return(result);
		} else
			return(false);
	}

	@Override
	protected final void onCancelled() {
		running = false;
	}

	/**
	 * A restore can finish even after cancellation, so a true result is still passed to
	 * onPostExecute. This keeps the provider reset and settings reload from being skipped.
	 */
	@Override
	protected final void onCancelled(Object result) {
		running = false;
		if (Boolean.TRUE.equals(result))
			onPostExecute(result);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean boolResult = (Boolean) result;
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (boolResult==true) {
			Toast.makeText(activity, activity.getString(R.string.file_imported_message) + " " + filePath, Toast.LENGTH_LONG).show();
			// reset the provider so it picks up the restored data
			Log.v("TeslaModbusSCADA", "ContentProviderHelper:resetProvider");
			// The provider is looked up by its authority and cast to the local ScadaTeslaProvider,
			// which needs it to run in this process. The client is released once resetDatabase
			// returns.
			ContentProviderClient client = context.getContentResolver()
					.acquireContentProviderClient("modbus.service.provider.ScadaTeslaProvider");
			((ScadaTeslaProvider) client.getLocalContentProvider()).resetDatabase();
			client.release();
			ProjectSettings.loadSettings(context);
		} else {
			Toast.makeText(activity, activity.getString(R.string.file_import_error_message) + " " + filePath, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected final void onPreExecute() {
		progressDialog.setMessage(context.getResources().getString(R.string.importing));
		progressDialog.show();
	}
}
