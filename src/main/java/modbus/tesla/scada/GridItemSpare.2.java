package modbus.tesla.scada;

import android.widget.ImageView;
import android.widget.TextView;

final class GridItemSpare {
	TextView label;
	ImageView icon;
}
