/*
 * Edits a horizontal cylinder tank object: scaling, two colours, a size and a text label. fillForm
 * fills the fields from the stored object, or from defaults when its id is 0. fillObject copies
 * them back, capping width and height at 1000 and storing the label as the object's text. onClick
 * records in selectingBackColor which colour button opened the ColorDialog. onColorChanged then
 * writes the picked colour to the back or fore colour and repaints that button.
 */
package modbus.tesla.scada.settings;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class TankCylinderHorSettings extends ObjectTagScaledSettings {

    private final String logTag = "TankCylinderHorSettings:";

    Button backColorButton;
    Button fillColorButton;
    EditText labelField;
    EditText widthField;
    EditText heightField;
    /**
     * True after the back-colour button and false after the fill-colour button; the fill colour is
     * stored as the fore colour.
     */
    boolean selectingBackColor;

    @Override
    protected final void initViews() {
        Log.v("TeslaModbusSCADA", logTag + "Init");
        // The layout is set first because findViewById below only finds views inside the current
        // content view.
        setContentView(R.layout.tankcylinderhor_settings);
        super.initViews();
        objectType = 4L;
        backColorButton = (Button) findViewById(R.id.selectbackcolor);
        fillColorButton = (Button) findViewById(R.id.selectfillcolor);
        widthField = (EditText) findViewById(R.id.viewwidth);
        heightField = (EditText) findViewById(R.id.viewheight);
        labelField = (EditText) findViewById(R.id.textlabel);
        backColorButton.setOnClickListener(this);
        fillColorButton.setOnClickListener(this);
    }

    @Override
    public final void onColorChanged(int alpha, int red, int green, int blue) {
        if (selectingBackColor) {
            scadaObject.setBackColor(alpha + "," + red + ","+ green + ","+ blue);
            backColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
        } else {
            scadaObject.setForeColor(alpha + "," + red + ","+ green + ","+ blue);
            fillColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
        }
    }

    @Override
    protected final void fillForm() {
        Log.v("TeslaModbusSCADA", logTag + "FillForm");
        super.fillForm();
        // A new object gets 180 by 120, the label "Volume", default colours, and a maximum of 100
        // in both the engineering and raw fields.
        if (scadaObject.getId() == 0) {
            widthField.setText("180");
            heightField.setText("120");
            scadaObject.setBackColor("255,170,170,170");
            scadaObject.setForeColor("255,0,0,255");
            euMax.setText("100");
            rawMax.setText("100");
            labelField.setText("Volume");
        } else {
            widthField.setText(Long.toString(scadaObject.getWidth()));
            heightField.setText(Long.toString(scadaObject.getHeight()));
            // The stored text is shown as the label, the same property fillObject writes it back
            // to.
            labelField.setText(scadaObject.getText());
        }
        // Colour strings in "alpha,red,green,blue" form, such as "255,0,0,255", are parsed to
        // paint the two buttons.
        backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
        fillColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
    }

    @Override
    protected final void fillObject() {
        Log.v("TeslaModbusSCADA", logTag + "FillObject");
        super.fillObject();
        // An empty width and an empty height both fall back to 120, not the 180 by 120 a new
        // object shows. Non-numeric text makes Integer.parseInt throw NumberFormatException, which
        // is not caught here.
        if (widthField.getText().toString().equals("")) {
            scadaObject.setWidth(120);
        } else {
            scadaObject.setWidth(Integer.parseInt(widthField.getText().toString()));
        }
        // Only values above 1000 are capped, so a width of 1200 is stored as 1000.
        if (scadaObject.getWidth() > 1000) {
            scadaObject.setWidth(1000);
        }
        if (heightField.getText().toString().equals("")) {
            scadaObject.setHeight(120);
        } else {
            scadaObject.setHeight(Integer.parseInt(heightField.getText().toString()));
        }
        if (scadaObject.getHeight() > 1000) {
            scadaObject.setHeight(1000);
        }
        // The label is saved as typed, including an empty string.
        scadaObject.setText(labelField.getText().toString());
    }

    // raw range fields are only shown while scaling is enabled
    @Override
    protected final void updateScalingVisibility() {
        // GONE, unlike INVISIBLE, also drops the label and field from the layout, so no gap is
        // left while scaling is off.
        if (enableScaling.isChecked()) {
            rawMaxLabel.setVisibility(View.VISIBLE);
            rawMax.setVisibility(View.VISIBLE);
            rawMinLabel.setVisibility(View.VISIBLE);
            rawMin.setVisibility(View.VISIBLE);
        } else {
            rawMaxLabel.setVisibility(View.GONE);
            rawMax.setVisibility(View.GONE);
            rawMinLabel.setVisibility(View.GONE);
            rawMin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The clicked view is compared by identity with each button. Each branch opens a
        // ColorDialog seeded with the colour it will replace, then sets the flag for
        // onColorChanged.
        if (view == findViewById(R.id.selectbackcolor)) {
            ColorDialog cdlg = new ColorDialog(this, this, scadaObject.getBackColor());
            cdlg.show();
            selectingBackColor = true;
        }
        if (view == findViewById(R.id.selectfillcolor)) {
            ColorDialog cdlg = new ColorDialog(this, this, scadaObject.getForeColor());
            cdlg.show();
            selectingBackColor = false;
        }
    }
}
