/*
 * Runnable showing a server-state alert as a long toast on Notifier's activity, which
 * Notifier.init must set first.
 */
package modbus.tesla.util;

import android.widget.Toast;

final class ServerStateToast implements Runnable {
	private final String message;
	
	ServerStateToast(String msg) {
		message = msg;
	}
	
	public final void run() {
		Toast toast = Toast.makeText(Notifier.activity, message, Toast.LENGTH_LONG);
        toast.show();
	}
}
