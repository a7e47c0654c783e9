/*
 * Runs TagManager.connectAll, or disconnectAll, on a background thread behind a cancelable
 * progress dialog. On success it starts targetClass with itemId passed as the "id" extra.
 * onPreExecute shows the dialog and sets running, and doInBackground picks its branch from that
 * flag.
 */
package modbus.tesla.scada;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import modbus.tesla.client.TagManager;

public final class ConnectTask extends AsyncTask {
	private ProgressDialog progressDialog;
	private boolean running = false;

	Context context;
	long itemId = 0;
	Class targetClass;

	public ConnectTask(Context context2, Class target) {
		targetClass = target;
		context = context2;
	}

	private void showProgress() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(context.getResources().getString(R.string.connecting));
		progressDialog.setOnCancelListener(new ConnectCancelListener(this));
		progressDialog.show();
	}

	/**
	 * Clears context so the task stops referencing a departing activity. setContext must supply a
	 * new one before onPostExecute builds the Intent.
	 */
	final void dismissProgress() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		context = null;
	}

	/**
	 * Reattaches the task to a new context, for example a recreated activity, and shows a fresh
	 * dialog if the task is still running.
	 */
	final void setContext(Context context2) {
		context = context2;
		if (running) {
			showProgress();
		}
	}

	@Override
	protected final Object doInBackground(Object... params)  {
		if (running == true)
			TagManager.connectAll(context);
		else
			TagManager.disconnectAll(context);
		return(true);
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
			Intent intent = new Intent(context, targetClass);
			intent.putExtra ("id",itemId);
			context.startActivity(intent);
		}
		running = false;
	}

	@Override
	protected final void onPreExecute() {
		showProgress();
		running = true;
	}

}
