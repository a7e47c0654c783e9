/*
 * Caches the three views of one event_list_view row for reuse.
 */
package modbus.tesla.scada;

import android.widget.ImageView;
import android.widget.TextView;

final class EventListViewHolder {

	TextView title;
	TextView message;
	ImageView image;
}
