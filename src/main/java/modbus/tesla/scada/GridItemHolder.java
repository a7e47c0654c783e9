/*
 * Caches one grid cell's label and icon views, stored as the cell's tag.
 */
package modbus.tesla.scada;

import android.widget.ImageView;
import android.widget.TextView;

final class GridItemHolder {
	TextView label;
	ImageView icon;
}
