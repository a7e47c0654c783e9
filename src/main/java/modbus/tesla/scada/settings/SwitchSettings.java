/*
 * Edits a switch display object. Besides size and colours it keeps an action choice and a rotation
 * angle, both as spinner positions. fillForm loads a stored object or new-object defaults;
 * fillObject writes the fields back, storing the action position as the object's text and the
 * angle position as its extra value. onClick sets selectingOnColor so that onColorChanged writes
 * either the on colour (fore) or the off colour (back). onItemSelected swaps the width and height
 * fields when the angle moves by one or three positions, tracked through lastAnglePosition.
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

public class SwitchSettings extends ObjectTagSettings implements AdapterView.OnItemSelectedListener {

    private final String logTag = "SwitchSettings:";

    TextView titleText;
    Button onColorButton;
    Button offColorButton;
    EditText widthField;
    EditText heightField;
    Spinner actionSpinner;
    Spinner angleSpinner;
    /**
     * True after the on-colour button and false after the off-colour button; it decides whether a
     * picked colour becomes the fore or the back colour.
     */
    boolean selectingOnColor;
    /**
     * The angle spinner position that the width and height fields currently match; onItemSelected
     * measures each new position against it.
     */
    int lastAnglePosition;

    @Override
    protected final void initViews() {
        Log.v("TeslaModbusSCADA", logTag + "Init");
        setContentView(R.layout.switch_settings);
        super.initViews();
        objectType = 7L;
        titleText = (TextView) findViewById(R.id.title_text);
        onColorButton = (Button) findViewById(R.id.coloron);
        offColorButton = (Button) findViewById(R.id.coloroff);
        widthField = (EditText) findViewById(R.id.viewwidth);
        heightField = (EditText) findViewById(R.id.viewheight);
        actionSpinner = (Spinner) findViewById(R.id.spinner_action);
        // Both spinners take their entries from string-array resources, so the stored positions
        // are indexes into those arrays.
        ArrayAdapter<CharSequence> actionAdapter = ArrayAdapter.createFromResource(this, R.array.ButtonAction, android.R.layout.simple_spinner_item);
        actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(actionAdapter);
        angleSpinner = (Spinner) findViewById(R.id.spinner_angle);
        ArrayAdapter<CharSequence> angleAdapter = ArrayAdapter.createFromResource(this, R.array.RotationAngle, android.R.layout.simple_spinner_item);
        angleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        angleSpinner.setAdapter(angleAdapter);
        onColorButton.setOnClickListener(this);
        offColorButton.setOnClickListener(this);
        // Only the angle spinner has a selection listener. The action choice is read once, in
        // fillObject.
        angleSpinner.setOnItemSelectedListener(this);
    }


    @Override
    public final void onColorChanged(int alpha, int red, int green, int blue) {
        if (selectingOnColor) {
            scadaObject.setForeColor(alpha + "," + red + ","+ green + ","+ blue);
            onColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
        } else {
            scadaObject.setBackColor(alpha + "," + red + ","+ green + ","+ blue);
            offColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
        }
    }

    @Override
    protected final void fillForm() {
        Log.v("TeslaModbusSCADA", logTag + "FillForm");
        super.fillForm();
        // A new object starts at 80 by 80 with the first action and the first angle.
        if (scadaObject.getId() == 0) {
            widthField.setText("80");
            heightField.setText("80");
            scadaObject.setBackColor("255,130,130,130");
            scadaObject.setForeColor("255,0,255,0");
            actionSpinner.setSelection(0);
            angleSpinner.setSelection(0);
        } else {
            widthField.setText(Long.toString(scadaObject.getWidth()));
            heightField.setText(Long.toString(scadaObject.getHeight()));
            try {
                // The action index is parsed from the object's text. Non-numeric or null text
                // throws NumberFormatException, which is logged and falls back to the first
                // action.
                actionSpinner.setSelection(Integer.parseInt(scadaObject.getText()));
            } catch (NumberFormatException nfe) {
                // parse failed
                Log.e("TeslaModbusSCADA", logTag + nfe.toString());
                actionSpinner.setSelection(0);
            }
            try {
                // The extra value is cast to int to give the angle position. Any exception here is
                // logged and also resets to the first entry.
                angleSpinner.setSelection((int) scadaObject.getExtraValue());
            } catch (Exception e) {
                Log.e("TeslaModbusSCADA", logTag + e.toString());
                angleSpinner.setSelection(0);
            }
        }
        offColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
        onColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
        // Recording the loaded position means a selection event for that same position gives a
        // difference of 0 and swaps nothing.
        lastAnglePosition = angleSpinner.getSelectedItemPosition();
    }

    @Override
    protected final void fillObject() {
        Log.v("TeslaModbusSCADA", logTag + "FillObject");
        super.fillObject();
        if (widthField.getText().toString().equals("")) {
            // An empty width falls back to 80 and an empty height to 40, while a new object shows
            // 80 by 80. In both cases values above 1000 are capped at 1000.
            scadaObject.setWidth(80);
        } else {
            scadaObject.setWidth(Integer.parseInt(widthField.getText().toString()));
        }
        if (scadaObject.getWidth() > 1000) {
            scadaObject.setWidth(1000);
        }
        if (heightField.getText().toString().equals("")) {
            scadaObject.setHeight(40);
        } else {
            scadaObject.setHeight(Integer.parseInt(heightField.getText().toString()));
        }
        if (scadaObject.getHeight() > 1000) {
            scadaObject.setHeight(1000);
        }
        // the action spinner position is stored as the object's text
        scadaObject.setText(Integer.toString(actionSpinner.getSelectedItemPosition()));
        // the angle spinner position is stored as the object's extra value
        scadaObject.setExtraValue(angleSpinner.getSelectedItemPosition());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == findViewById(R.id.coloron)) {
            ColorDialog cdlg = new ColorDialog(this, this, scadaObject.getForeColor());
            cdlg.show();
            selectingOnColor = true;
        }
        if (view == findViewById(R.id.coloroff)) {
            ColorDialog cdlg = new ColorDialog(this, this, scadaObject.getBackColor());
            cdlg.show();
            selectingOnColor = false;
        }
    }

    /**
     * Keeps the size fields in step with the angle by comparing the new position with the last
     * one, so repeated changes each swap relative to the previous state.
     */
    @Override
    public void onItemSelected(AdapterView spinnerAngle, View arg1, int pos, long id) {
        // a quarter turn swaps width and height
        switch (Math.abs(lastAnglePosition - pos)) {
            // For example, moving from 0 to 1, or from 0 to 3, turns width 80 and height 40 into
            // 40 and 80. Moving from 0 to 2 gives 2, which no case matches, so the fields stay.
            case 1:
            case 3:
                String tmp = widthField.getText().toString();
                widthField.setText(heightField.getText().toString());
                heightField.setText(tmp);
                break;
        }
        // Updated after every selection, so the next change is measured from this position.
        lastAnglePosition = pos;
    }


    @Override
    public void onNothingSelected(AdapterView arg0) {
    }
}
