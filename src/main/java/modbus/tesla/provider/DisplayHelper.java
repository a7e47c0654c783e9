/*
 * Queries the table at ServerColumns.CONTENT_URI, either for all rows or for the row addressed by
 * an appended id, and returns the open cursor for the caller to close.
 */
package modbus.tesla.provider;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public final class DisplayHelper {
	
	public static Cursor getAllDisplays(final Context context) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getAll");
		return context.getContentResolver().query(ServerColumns.CONTENT_URI, null, null, null, null);
	}
	
	public static Cursor getDisplayCursorById(final Context context, Long serverid)
	{
		// serverid is unboxed for logging and for the URI, so a null id throws before any query
		// runs.
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursor " + Long.toString(serverid));
		final Uri uri = ContentUris.withAppendedId( ServerColumns.CONTENT_URI, serverid);
		return context.getContentResolver().query(uri, null, null, null, "display ASC");
	}
	
}
