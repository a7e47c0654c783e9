/*
 * Supplies the content URI of the provider's events table; BaseColumns adds _ID and _COUNT.
 */
package modbus.tesla.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EventColumns implements BaseColumns {

  // Base URI
  public static final Uri CONTENT_URI =
      Uri.parse("content://modbus.service.provider.ScadaTeslaProvider/events");
}
