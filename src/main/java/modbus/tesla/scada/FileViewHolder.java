/*
 * Caches the name text and icon of one grid_view cell.
 */
package modbus.tesla.scada;

import android.widget.ImageView;
import android.widget.TextView;

final class FileViewHolder {

	TextView name;
	ImageView icon;
}
