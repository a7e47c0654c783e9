/*
 * Edits the settings of a slider display object. initViews binds the form, fillForm copies the
 * stored object (or new-object defaults) into the fields, and fillObject writes the fields back
 * with a size cap. Picked colours go straight into scadaObject as "alpha,red,green,blue" strings.
 * The selectingBackColor flag, set in onClick, decides whether onColorChanged writes the back
 * colour or the slider (fore) colour. initViews must run before the form methods, since they use
 * the views it looks up.
 */
package modbus.tesla.scada.settings;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class SliderSettings extends ObjectTagScaledSettings {

    private final String logTag = "SliderSettings:";

    Button backColorButton;
    Button sliderColorButton;
    EditText widthField;
    EditText heightField;
    /**
     * True after the back-colour button is clicked and false after the slider-colour button;
     * onColorChanged reads it to choose the target property.
     */
    boolean selectingBackColor;

    @Override
    protected final void initViews() {
        Log.v("TeslaModbusSCADA", logTag + "Init");
        // The layout is set first because findViewById below only finds views inside the current
        // content view.
        setContentView(R.layout.slider_settings);
        super.initViews();
        objectType = 4L;
        backColorButton = (Button) findViewById(R.id.selectbackcolor);
        sliderColorButton = (Button) findViewById(R.id.selectslidercolor);
        widthField = (EditText) findViewById(R.id.viewwidth);
        heightField = (EditText) findViewById(R.id.viewheight);
        backColorButton.setOnClickListener(this);
        sliderColorButton.setOnClickListener(this);
    }

    @Override
    public final void onColorChanged(int alpha, int red, int green, int blue) {
        if (selectingBackColor) {
            // For example, alpha 255, red 0, green 0 and blue 255 is stored as "255,0,0,255". That
            // is the same format as the new-object defaults and the string fillForm passes to
            // ColorUtils.parseArgb.
            scadaObject.setBackColor(alpha + "," + red + ","+ green + ","+ blue);
            backColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
        } else {
            scadaObject.setForeColor(alpha + "," + red + ","+ green + ","+ blue);
            sliderColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
        }
    }

    @Override
    protected final void fillForm() {
        Log.v("TeslaModbusSCADA", logTag + "FillForm");
        super.fillForm();
        // An id of 0 marks an object not yet saved. It gets a 60 by 120 size, default colours, and
        // a maximum of 100 in both the engineering and raw fields.
        if (scadaObject.getId() == 0) {
            widthField.setText("60");
            heightField.setText("120");
            scadaObject.setBackColor("255,170,170,170");
            scadaObject.setForeColor("255,0,0,255");
            euMax.setText("100");
            rawMax.setText("100");
        } else {
            widthField.setText(Long.toString(scadaObject.getWidth()));
            heightField.setText(Long.toString(scadaObject.getHeight()));
        }
        // This runs for both new and stored objects, so the buttons show the current colour
        // strings in either case.
        backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
        sliderColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
    }

    @Override
    protected final void fillObject() {
        Log.v("TeslaModbusSCADA", logTag + "FillObject");
        super.fillObject();
        // An empty width falls back to 120, not the 60 that fillForm offers. Non-numeric text
        // makes Integer.parseInt throw NumberFormatException, which this method does not catch.
        if (widthField.getText().toString().equals("")) {
            scadaObject.setWidth(120);
        } else {
            scadaObject.setWidth(Integer.parseInt(widthField.getText().toString()));
        }
        // Only values above 1000 are capped, so 1500 is stored as 1000. The height below gets the
        // same cap, with an empty-field fallback of 20.
        if (scadaObject.getWidth() > 1000) {
            scadaObject.setWidth(1000);
        }
        if (heightField.getText().toString().equals("")) {
            scadaObject.setHeight(20);
        } else {
            scadaObject.setHeight(Integer.parseInt(heightField.getText().toString()));
        }
        if (scadaObject.getHeight() > 1000) {
            scadaObject.setHeight(1000);
        }
    }

    // raw range fields are only shown while scaling is enabled
    @Override
    protected final void updateScalingVisibility() {
        // GONE, unlike INVISIBLE, also drops the label and field from the layout, so no blank gap
        // is left while scaling is off.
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
        // The clicked view is compared by identity with each button from the layout. Each branch
        // opens a ColorDialog seeded with the colour it will replace.
        if (view == findViewById(R.id.selectbackcolor)) {
            ColorDialog cdlg = new ColorDialog(this, this, scadaObject.getBackColor());
            cdlg.show();
            // This flag makes the next onColorChanged write the colour this dialog was opened for.
            selectingBackColor = true;
        }
        if (view == findViewById(R.id.selectslidercolor)) {
            ColorDialog cdlg = new ColorDialog(this, this, scadaObject.getForeColor());
            cdlg.show();
            selectingBackColor = false;
        }
    }
}
