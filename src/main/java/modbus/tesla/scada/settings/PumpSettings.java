/*
 * Edits one screen object held in the inherited scadaObject: its width, height, action, rotation
 * angle and two colors, each color kept as an ARGB string. initViews binds the layout and wires
 * the color buttons and the angle spinner. fillForm copies scadaObject into the widgets, using
 * defaults when its id is 0, and fillObject copies the widgets back. A color button opens a
 * ColorDialog and records which button opened it, so onColorChanged knows which slot to write. A
 * quarter or three-quarter change of angle swaps the width and height fields.
 */
package modbus.tesla.scada.settings;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class PumpSettings extends ObjectTagSettings implements
        AdapterView.OnItemSelectedListener {

    private static final String TAG = "TeslaModbusSCADA";

    private final String tagPrefix = "PumpSettings:";

    TextView titleText;
    Button colorOnButton;
    Button colorOffButton;
    EditText viewWidthField;
    EditText viewHeightField;
    Spinner actionSpinner;
    Spinner angleSpinner;
    /**
     * True when the on-color button opened the current ColorDialog, so onColorChanged writes the
     * color slot; false sends the pick to the back-color slot.
     */
    boolean selectingOnColor;
    /**
     * Angle spinner position seen last, which onItemSelected compares against to tell how far the
     * angle moved.
     */
    int lastAnglePosition;

    @Override
    protected final void initViews() {
        Log.v(TAG, tagPrefix + "Init");
        // The layout is set before every findViewById call below, since findViewById only finds
        // views in the content view already set.
        setContentView(R.layout.pump_settings);
        super.initViews();
        // Set after super.initViews(), so it overrides any value the superclass assigns there.
        objectType = 7L;
        titleText = (TextView) findViewById(R.id.title_text);
        colorOnButton = (Button) findViewById(R.id.coloron);
        colorOffButton = (Button) findViewById(R.id.coloroff);
        viewWidthField = (EditText) findViewById(R.id.viewwidth);
        viewHeightField = (EditText) findViewById(R.id.viewheight);

        actionSpinner = (Spinner) findViewById(R.id.spinner_action);
        ArrayAdapter<CharSequence> actionSpinnerAdapter = ArrayAdapter
                .createFromResource(this, R.array.ButtonAction,
                        android.R.layout.simple_spinner_item);
        actionSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(actionSpinnerAdapter);

        angleSpinner = (Spinner) findViewById(R.id.spinner_angle);
        ArrayAdapter<CharSequence> angleSpinnerAdapter = ArrayAdapter
                .createFromResource(this, R.array.RotationAngle,
                        android.R.layout.simple_spinner_item);
        angleSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        angleSpinner.setAdapter(angleSpinnerAdapter);

        // Both color buttons share this activity's onClick. Only the angle spinner gets a
        // selection listener, so action changes are read only in fillObject.
        this.colorOnButton.setOnClickListener(this);
        this.colorOffButton.setOnClickListener(this);
        angleSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public final void onColorChanged(int alpha, int red, int green, int blue) {
        if (selectingOnColor) {
            // Stored as decimal "alpha,red,green,blue" text, e.g. (255, 0, 255, 0) gives
            // "255,0,255,0", the format fillForm passes to ColorUtils.parseArgb.
            scadaObject.setColor(String.valueOf(alpha) + "," + String.valueOf(red) + ","
                    + String.valueOf(green) + "," + String.valueOf(blue));
            colorOnButton
                    .setBackgroundColor(Color.argb(alpha, red, green, blue));
        } else {
            scadaObject.setBackColor(String.valueOf(alpha) + "," + String.valueOf(red) + ","
                    + String.valueOf(green) + "," + String.valueOf(blue));
            colorOffButton
                    .setBackgroundColor(Color.argb(alpha, red, green, blue));
        }
    }

    @Override
    protected final void fillForm() {
        Log.v(TAG, tagPrefix + "FillForm");
        super.fillForm();
        // An id of 0 marks an unsaved object, which gets a 160 by 80 size, fixed colors and the
        // first action and angle.
        if (scadaObject.getId() == 0) {
            viewWidthField.setText("160");
            viewHeightField.setText("80");
            scadaObject.setBackColor("255,170,170,170");
            scadaObject.setColor("255,0,255,0");
            actionSpinner.setSelection(0);
            angleSpinner.setSelection(0);
        } else {
            viewWidthField.setText(Long.toString(scadaObject.getWidth()));
            viewHeightField.setText(Long.toString(scadaObject.getHeight()));

            try {
                // The action is kept as the text of a spinner position, as fillObject writes it.
                // Text that is not a number falls back to position 0.
                actionSpinner.setSelection(Integer.parseInt(scadaObject.getAction()));
            } catch (NumberFormatException ex) {
                Log.e(TAG, tagPrefix + ex.toString());
                actionSpinner.setSelection(0);
            }

            try {
                // The angle is stored as a spinner position, and any exception here selects the
                // first angle.
                angleSpinner.setSelection((int) scadaObject.getAngle());
            } catch (Exception ex) {
                Log.e(TAG, tagPrefix + ex.toString());
                angleSpinner.setSelection(0);
            }

        }
        colorOffButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
        colorOnButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getColor()));

        // Because the loaded angle is recorded here, the spinner's first report of this same
        // position gives a difference of 0 and leaves the size fields unswapped.
        lastAnglePosition = angleSpinner.getSelectedItemPosition();
    }

    @Override
    protected final void fillObject() {
        Log.v(TAG, tagPrefix + "FillObject");

        super.fillObject();

        // An empty width field gives 80, and any entry above 1000 is cut to 1000, so 1500 becomes
        // 1000. The height follows the same rule.
        if (viewWidthField.getText().toString().equals(""))
            scadaObject.setWidth(80);
        else
            scadaObject.setWidth(Integer.parseInt(viewWidthField.getText().toString()));
        if (scadaObject.getWidth() > 1000)
            scadaObject.setWidth(1000);

        if (viewHeightField.getText().toString().equals(""))
            scadaObject.setHeight(80);
        else
            scadaObject.setHeight(Integer.parseInt(viewHeightField.getText().toString()));
        if (scadaObject.getHeight() > 1000)
            scadaObject.setHeight(1000);

        // Both spinners are saved as positions, the same form that fillForm reads back.
        scadaObject.setAction(Integer.toString(actionSpinner.getSelectedItemPosition()));

        scadaObject.setAngle(angleSpinner.getSelectedItemPosition());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The clicked view is matched by identity against the layout's buttons. show() returns at
        // once, so the flag is set before the dialog can report a color.
        if (v == findViewById(R.id.coloron)) {
            new ColorDialog(this, this, scadaObject.getColor()).show();
            selectingOnColor = true;
        }

        if (v == findViewById(R.id.coloroff)) {
            new ColorDialog(this, this, scadaObject.getBackColor()).show();
            selectingOnColor = false;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // a quarter or three-quarter turn swaps width and height
        if ((Math.abs(lastAnglePosition - position) == 1)
                || (Math.abs(lastAnglePosition - position) == 3)) {
            String tempStr = viewWidthField.getText().toString();
            viewWidthField
                    .setText(viewHeightField.getText().toString());
            viewHeightField.setText(tempStr);
        }
        lastAnglePosition = position;
    }

    /**
     * Required by AdapterView.OnItemSelectedListener; losing the selection changes nothing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
