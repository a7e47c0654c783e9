/*
 * Dialog button handler whose click simply cancels the dialog it belongs to and leaves the event
 * log untouched.
 */
package modbus.tesla.scada;

import android.content.DialogInterface;

final class CancelLogListener implements DialogInterface.OnClickListener {

	final EventLog log;

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.cancel();
	}

	CancelLogListener(EventLog eventlog) {
		log = eventlog;
	}
}
