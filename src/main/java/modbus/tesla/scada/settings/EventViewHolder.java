/*
 * Holds the row views that EventCursorAdapter looks up once per inflated row and then reuses
 * through the view tag.
 */
package modbus.tesla.scada.settings;

import android.widget.ImageView;
import android.widget.TextView;

final class EventViewHolder {
	TextView label;
	ImageView icon;
	TextView nodeLabel;
}
