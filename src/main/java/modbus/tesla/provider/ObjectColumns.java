/*
 * Supplies the content URI of the provider's objects table plus BaseColumns names; its public
 * constructor permits instances.
 */
package modbus.tesla.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ObjectColumns implements BaseColumns {

  public ObjectColumns() {
  }
  
  // Base URI
  public static final Uri CONTENT_URI =
      Uri.parse("content://modbus.service.provider.ScadaTeslaProvider/objects");
}
