package modbus.tesla.scada;

import android.widget.TextView;

/**
 * Holds views for recycling in performance critical situations.
 */
final class UdtViewHolder
{
	/**
	 * Kept as a row's tag so a recycled row reuses these views.
	 */
	TextView nameView;	
	TextView typeView;
}
