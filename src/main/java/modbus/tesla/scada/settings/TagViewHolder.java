/*
 * Cached child views of one tag row, filled once in MultiTagAdapter.getView and stored as the
 * row's tag so that recycled rows skip the findViewById lookups.
 */
package modbus.tesla.scada.settings;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

final class TagViewHolder {

    TextView titleView;
    EditText valueNameEdit;
    EditText nodeIdEdit;
    Button   nodeIdButton;
    Spinner  serverSpinner;
    Button   colorButton;
    Spinner  storePeriodSpinner;


}
