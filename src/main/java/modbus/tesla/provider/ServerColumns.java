/*
 * Supplies the content URI of the provider's servers table plus BaseColumns names; its public
 * constructor permits instances.
 */
package modbus.tesla.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ServerColumns implements BaseColumns {

	public ServerColumns() {
	}

	// Base URI/ server table
	public static final Uri CONTENT_URI = Uri.parse("content://modbus.service.provider.ScadaTeslaProvider/servers");
}
