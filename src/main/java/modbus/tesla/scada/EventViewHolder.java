/*
 * Caches the four views of one event_view row so recycled rows skip lookups.
 */
package modbus.tesla.scada;

import android.widget.ImageView;
import android.widget.TextView;

final class EventViewHolder {

	TextView time;
	TextView title;
	TextView message;
	ImageView image;
}
