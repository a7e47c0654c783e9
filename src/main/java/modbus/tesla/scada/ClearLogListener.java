/*
 * Dialog button handler that empties the event log. Through the fragment's activity, it deletes
 * the rows behind the event provider's content URI and then closes the dialog.
 */
package modbus.tesla.scada;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import modbus.tesla.provider.EventColumns;

final class ClearLogListener implements DialogInterface.OnClickListener {

	final EventLog log;

	public final void onClick(DialogInterface dialoginterface, int i) {
		// getActivity() must be non-null here, so the dialog has to be answered while the EventLog
		// fragment is attached.
		Context context = log.getActivity();
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:deleteAll");
		// A null selection with null arguments matches every row, so the whole log is deleted.
		context.getContentResolver().delete(EventColumns.CONTENT_URI, null, null);
		dialoginterface.cancel();
	}

	ClearLogListener(EventLog eventlog) {
		log = eventlog;
	}
}
