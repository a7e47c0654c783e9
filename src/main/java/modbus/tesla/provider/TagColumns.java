/*
 * Supplies the tags content URI that TagHelper uses for every tag query, insert, update and
 * delete.
 */
package modbus.tesla.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TagColumns implements BaseColumns {

	 // Base URI, for tag table
	public static final Uri CONTENT_URI = Uri.parse("content://modbus.service.provider.ScadaTeslaProvider/tags");

}
