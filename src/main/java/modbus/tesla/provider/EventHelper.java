/*
 * Inserts one row into the table at EventColumns.CONTENT_URI, storing each argument unchanged
 * under its own column; res1 and res2 are written as given, and the returned URI is discarded.
 */
package modbus.tesla.provider;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

public final class EventHelper {
	public static void insertEvent(Context context, String time, int severity, String title, String message, int type, int res1, String res2) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:event insert");	
		ContentValues values = new ContentValues();
		values.put("time", time);
		values.put("severity", severity);
		values.put("title", title);
		values.put("message", message);	
		values.put("type", type);	
		values.put("res1", res1);
		values.put("res2", res2);		
		context.getContentResolver().insert(EventColumns.CONTENT_URI, values);		
	}	
}
