/*
 * Edits a text label object: its text, a height and a single text colour. fillForm shows the
 * stored values or new-object defaults, and fillObject writes the text and height back, capping
 * the height at 200. Every colour picked in the dialog becomes the fore colour, so no selection
 * flag is kept.
 */
package modbus.tesla.scada.settings;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class TextSettings extends ObjectSettings {

    private final String logTag = "TextSettings:";

    EditText labelField;
    EditText heightField;
    Button textColorButton;

    @Override
    protected final void initViews() {
        Log.v("TeslaModbusSCADA", logTag + "Init");
        setContentView(R.layout.text_settings);
        super.initViews();
        labelField = (EditText) findViewById(R.id.textlabel);
        heightField = (EditText) findViewById(R.id.viewheight);
        textColorButton = (Button) findViewById(R.id.selecttextcolor);
        textColorButton.setOnClickListener(this);
    }

    @Override
    public final void onColorChanged(int alpha, int red, int green, int blue) {
        scadaObject.setForeColor(alpha + "," + red + ","+ green + ","+ blue);
        textColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
    }

    @Override
    protected final void fillForm() {
        Log.v("TeslaModbusSCADA", logTag + "FillForm");
        super.fillForm();
        // A new object starts with the text "Label", a height of 30 and a default colour.
        if (scadaObject.getId() == 0) {
            labelField.setText("Label");
            heightField.setText("30");
            scadaObject.setForeColor("255,0,0,255");
        } else {
            labelField.setText(scadaObject.getText());
            long hh = scadaObject.getHeight();
            if (hh == 0) {
                // no stored height: derive one from the extra value, else use 30
                if (scadaObject.getExtraValue() > 0) {
                    // An extra value of 20 gives a height of 30. The cast drops any fraction, so
                    // an extra value of 15 gives 22.
                    hh = (long) (1.5 * scadaObject.getExtraValue());
                } else {
                    hh = 30;
                }
            }
            heightField.setText(Long.toString(hh));
        }
        textColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
    }

    @Override
    protected final void fillObject() {
        Log.v("TeslaModbusSCADA", logTag + "FillObject");
        super.fillObject();
        scadaObject.setText(labelField.getText().toString());
        // An empty field stores 10 rather than the 30 shown for new objects. Long.parseLong throws
        // NumberFormatException on non-numeric text.
        if (heightField.getText().toString().equals("")) {
            scadaObject.setHeight(10);
        } else {
            scadaObject.setHeight(Long.parseLong(heightField.getText().toString()));
        }
        // Only heights above 200 are cut, so 250 is stored as 200.
        if (scadaObject.getHeight() > 200) {
            scadaObject.setHeight(200);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The dialog opens seeded with the current text colour, and the result comes back through
        // onColorChanged.
        if (view == findViewById(R.id.selecttextcolor)) {
            ColorDialog cdlg = new ColorDialog(this, this, scadaObject.getForeColor());
            cdlg.show();
        }
    }
}
