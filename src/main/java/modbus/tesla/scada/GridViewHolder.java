package modbus.tesla.scada;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of one grid cell, stored in the cell's tag by ScriptGridAdapter.
 */
final class GridViewHolder
{
	TextView label;
	ImageView icon;
}
