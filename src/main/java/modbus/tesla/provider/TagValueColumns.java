package modbus.tesla.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The segment "tagvalue" matches the table name created by DatabaseHelper.
 */
public final class TagValueColumns implements BaseColumns {

	// Base URI, for accumulated values table
	public static final Uri CONTENT_URI = Uri.parse("content://modbus.service.provider.ScadaTeslaProvider/tagvalue");

}
