/*
 * Edits a tank object whose bar range is held in a tag record rather than in the object itself.
 * fillForm loads size and colours; for a stored object it also reads tagmax and tagmin from the
 * object's tag named "value" through a cursor. fillObject writes the size to scadaObject and the
 * range, ordered low to high, to the inherited tag. onClick sets selectingFillColor so that
 * onColorChanged stores either the fill colour as the fore colour or the back colour as the back
 * colour.
 */
package modbus.tesla.scada.settings;

import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import modbus.tesla.provider.TagHelper;
import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class TankSettings extends ObjectTagSettings {

    private final String logTag = "TankSettings:";

    Button fillColorButton;
    Button backColorButton;
    EditText widthField;
    EditText heightField;
    EditText barMaxField;
    EditText barMinField;
    /**
     * True after the fill-colour button and false after the back-colour button.
     */
    boolean selectingFillColor;

    @Override
    protected final void initViews() {
        Log.v("TeslaModbusSCADA", logTag + "Init");
        // The layout is set first because findViewById below only finds views inside the current
        // content view.
        setContentView(R.layout.tank_settings);
        super.initViews();
        objectType = 6L;
        fillColorButton = (Button) findViewById(R.id.fillcolor);
        backColorButton = (Button) findViewById(R.id.backcolor);
        widthField = (EditText) findViewById(R.id.viewwidth);
        heightField = (EditText) findViewById(R.id.viewheight);
        barMaxField = (EditText) findViewById(R.id.barmax);
        barMinField = (EditText) findViewById(R.id.barmin);
        fillColorButton.setOnClickListener(this);
        backColorButton.setOnClickListener(this);
    }

    @Override
    public final void onColorChanged(int alpha, int red, int green, int blue) {
        if (selectingFillColor) {
            scadaObject.setForeColor(alpha + "," + red + ","+ green + ","+ blue);
            fillColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
        } else {
            scadaObject.setBackColor(alpha + "," + red + ","+ green + ","+ blue);
            backColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
        }
    }

    @Override
    protected final void fillForm() {
        Log.v("TeslaModbusSCADA", logTag + "FillForm");
        super.fillForm();
        // A new object gets 160 by 160, a bar range of 0 to 100, and default colours.
        if (scadaObject.getId() == 0) {
            widthField.setText("160");
            heightField.setText("160");
            barMaxField.setText("100");
            barMinField.setText("0");
            scadaObject.setBackColor("255,200,200,200");
            scadaObject.setForeColor("255,0,0,255");
        } else {
            widthField.setText(Long.toString(scadaObject.getWidth()));
            heightField.setText(Long.toString(scadaObject.getHeight()));
            // The first cursor row supplies the range as strings. With no row, the new-object
            // range of 100 and 0 is shown instead.
            Cursor c = TagHelper.getCursorByObjectIdAndTagName(this, scadaObject.getId(), "value");
            if (c.moveToFirst()) {
                barMaxField.setText(c.getString(c.getColumnIndex("tagmax")));
                barMinField.setText(c.getString(c.getColumnIndex("tagmin")));
            } else {
                barMaxField.setText("100");
                barMinField.setText("0");
            }
            // The cursor is closed after either branch, once its values have been copied into the
            // fields.
            c.close();
        }
        backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
        fillColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
    }

    @Override
    protected final void fillObject() {
        Log.v("TeslaModbusSCADA", logTag + "FillObject");
        super.fillObject();
        if (widthField.getText().toString().equals("")) {
            // An empty width falls back to 40 and an empty height to 80, not the 160 by 160 a new
            // object shows. Sizes above 1000 are capped.
            scadaObject.setWidth(40);
        } else {
            scadaObject.setWidth(Integer.parseInt(widthField.getText().toString()));
        }
        if (scadaObject.getWidth() > 1000) {
            scadaObject.setWidth(1000);
        }
        if (heightField.getText().toString().equals("")) {
            scadaObject.setHeight(80);
        } else {
            scadaObject.setHeight(Integer.parseInt(heightField.getText().toString()));
        }
        if (scadaObject.getHeight() > 1000) {
            scadaObject.setHeight(1000);
        }
        // Like width and height, empty bar fields fall back to the new-object range of 100 and 0.
        int barmax = barMaxField.getText().toString().equals("") ? 100 : Integer.parseInt(barMaxField.getText().toString());
        // Non-numeric text in either bar field makes Integer.parseInt throw NumberFormatException,
        // which is not caught here.
        int barmin = barMinField.getText().toString().equals("") ? 0 : Integer.parseInt(barMinField.getText().toString());

        // swapped limits are warned about and stored in order
        if (barmin > barmax) {
            // For example, max 0 and min 100 show the toast and store max 100 and min 0. Equal
            // limits are not swapped and are stored as they are.
            Toast.makeText(this, getString(R.string.eumax_greater_message), Toast.LENGTH_LONG).show();
            tag.setTagMax(barmin);
            tag.setTagMin(barmax);
        } else {
            tag.setTagMax(barmax);
            tag.setTagMin(barmin);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The clicked view is compared by identity with each button. Each branch seeds the dialog
        // with the colour it will replace.
        if (view == findViewById(R.id.fillcolor)) {
            ColorDialog cdlg = new ColorDialog(this, this, scadaObject.getForeColor());
            cdlg.show();
            selectingFillColor = true;
        }
        if (view == findViewById(R.id.backcolor)) {
            ColorDialog cdlg = new ColorDialog(this, this, scadaObject.getBackColor());
            cdlg.show();
            selectingFillColor = false;
        }
    }
}
