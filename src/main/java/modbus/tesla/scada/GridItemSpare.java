/*
 * Holds a grid row's label and icon views, so AddObjectAdapter finds them once per inflated row.
 */
package modbus.tesla.scada;

import android.widget.ImageView;
import android.widget.TextView;

public class GridItemSpare {
    TextView label;
    ImageView icon;
}
