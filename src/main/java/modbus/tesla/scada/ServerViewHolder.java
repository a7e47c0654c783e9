package modbus.tesla.scada;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds views for recycling in ViewCursor
 */
final class ServerViewHolder{
	/**
	 * Stored as a cell's tag so a recycled cell skips findViewById.
	 */
	TextView label;
	ImageView icon;
}
