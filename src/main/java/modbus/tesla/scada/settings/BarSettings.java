/*
 * Settings screen for a bar object. initViews builds the widgets and the rotation spinner,
 * fillForm copies scadaObject and its "value" tag into them, and fillObject writes them back. The
 * spinner position is saved as the object's extra value. onItemSelected swaps the width and height
 * fields when the position moves by one or three. previousAnglePosition is the state shared
 * between fillForm and onItemSelected that makes each swap relative to the last selection.
 */
package modbus.tesla.scada.settings;

import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import modbus.tesla.provider.TagHelper;
import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class BarSettings extends ObjectTagSettings implements AdapterView.OnItemSelectedListener {

    private final String logPrefix = "BarSettings:";
    Button fillColorButton;
    Button backColorButton;
    EditText viewWidth, viewHeight, barMax, barMin;
    /**
     * True when the colour dialog came from the fill button; onColorChanged uses it to choose
     * between the fill and background colour.
     */
    boolean fillColorPicking;
    Spinner angleSpinner;
    /**
     * The last spinner position seen; each new selection is compared with it to decide whether to
     * swap the size fields.
     */
    int previousAnglePosition;

    //init all views and listeners
    @Override
    protected final void initViews() {
        Log.v("TeslaModbusSCADA", logPrefix + "Init");
        setContentView(R.layout.bar_settings);
        super.initViews();
        objectType = 6L;
        fillColorButton = (Button) findViewById(R.id.fillcolor);
        backColorButton = (Button) findViewById(R.id.backcolor);
        viewWidth = (EditText) findViewById(R.id.viewwidth);
        viewHeight = (EditText) findViewById(R.id.viewheight);
        barMax = (EditText) findViewById(R.id.barmax);
        barMin = (EditText) findViewById(R.id.barmin);
        fillColorButton.setOnClickListener(this);
        backColorButton.setOnClickListener(this);

        angleSpinner = (Spinner) this.findViewById(R.id.spinner_angle);

        // Spinner entries come from the RotationAngle array resource, and the position stored in
        // extra value indexes this order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.RotationAngle,
                android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        angleSpinner.setAdapter(adapter);

        angleSpinner.setOnItemSelectedListener(this);
    }

    //On color picked in the color dialog
    @Override
    public final void onColorChanged(int alpha, int red, int green, int blue) {
        if (fillColorPicking) {
            scadaObject.setFillColor(alpha + "," + red + "," + green + "," + blue);
            fillColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
        } else {
            scadaObject.setBackColor(alpha + "," + red + "," + green + "," + blue);
            backColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
        }
    }

    //Fill form with Object and Tag data
    @Override
    protected final void fillForm() {
        Log.v("TeslaModbusSCADA", logPrefix + "FillForm");
        super.fillForm();
        // Id 0 means a new object: it gets a 30 by 80 size, a grey background and a blue fill.
        if (scadaObject.getId() == 0) {
            viewWidth.setText("30");
            viewHeight.setText("80");
            barMax.setText("100");
            barMin.setText("0");
            scadaObject.setBackColor(255 + "," + (200) + "," + (200) + "," + (200));
            scadaObject.setFillColor(255 + "," + (0) + "," + (0) + "," + (255));
            angleSpinner.setSelection(0);
        } else {
            viewWidth.setText(Long.toString(scadaObject.getWidth()));
            viewHeight.setText(Long.toString(scadaObject.getHeight()));

            Cursor TagCursor = TagHelper.getCursorByObjectIdAndTagName(BarSettings.this, scadaObject.getId(), "value");
            if (TagCursor.moveToFirst()) {
                barMax.setText(TagCursor.getString(TagCursor.getColumnIndex("tagmax")));
                barMin.setText(TagCursor.getString(TagCursor.getColumnIndex("tagmin")));
            } else {
                barMax.setText("100");
                barMin.setText("0");
            }
            TagCursor.close();
            try {
                // The stored extra value is cast to a spinner position. Any exception while
                // applying it is logged, and the first entry is used instead.
                angleSpinner.setSelection((int) scadaObject.getExtraValue());
            } catch (Exception e) {
                Log.e("TeslaModbusSCADA", logPrefix + e.toString());
                angleSpinner.setSelection(0);
            }
        }
        backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
        fillColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getFillColor()));
        // Records the position just applied, so a later selection callback for that same position
        // gives a difference of 0 and does not swap the sizes fillForm loaded.
        previousAnglePosition = angleSpinner.getSelectedItemPosition();
    }

    //fill Object and Tag data with form
    @Override
    protected final void fillObject() {
        Log.v("TeslaModbusSCADA", logPrefix + "FillObject");
        super.fillObject();
        // An empty width becomes 40, which is not the new-object default of 30, and anything above
        // 1000 is clamped to 1000.
        if (viewWidth.getText().toString().equals("")) {
            scadaObject.setWidth(40);
        } else {
            scadaObject.setWidth(Integer.parseInt(viewWidth.getText().toString()));
        }
        if (scadaObject.getWidth() > 1000) {
            scadaObject.setWidth(1000);
        }
        // An empty height becomes 80, and heights above 1000 are clamped the same way.
        if (viewHeight.getText().toString().equals("")) {
            scadaObject.setHeight(80);
        } else {
            scadaObject.setHeight(Integer.parseInt(viewHeight.getText().toString()));
        }
        if (scadaObject.getHeight() > 1000) {
            scadaObject.setHeight(1000);
        }

        // Empty limit fields default to 100 and 0. A reversed pair is swapped below, so max 0 and
        // min 20 save tagMax 20 and tagMin 0.
        int maxValue = barMax.getText().toString().equals("") ? 100 : Integer.parseInt(barMax.getText().toString());
        int minValue = barMin.getText().toString().equals("") ? 0 : Integer.parseInt(barMin.getText().toString());

        if (minValue > maxValue) {
            Toast.makeText(this, getString(R.string.eumax_greater_message), Toast.LENGTH_LONG).show();
            tag.setTagMax(minValue);
            tag.setTagMin(maxValue);
        } else {
            tag.setTagMax(maxValue);
            tag.setTagMin(minValue);
        }

        // The spinner index itself is saved, so fillForm can restore it directly with
        // setSelection.
        scadaObject.setExtraValue(angleSpinner.getSelectedItemPosition());

    }

    //OnClick listener
    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The flag tells onColorChanged which button's colour the dialog result belongs to.
        if (v == findViewById(R.id.fillcolor)) {
            new ColorDialog(BarSettings.this, this, (scadaObject.getFillColor())).show();
            fillColorPicking = true;
        }
        if (v == findViewById(R.id.backcolor)) {
            new ColorDialog(BarSettings.this, this, (scadaObject.getBackColor())).show();
            fillColorPicking = false;
        }
    }

    //swap width and height when the rotation changes by an odd number of steps
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        boolean isAngleChangeNeeded = false;
        // Only the distance between positions matters: 1 or 3 swaps the fields and 0 or 2 leaves
        // them. Going from 0 to 3 swaps, while going from 1 to 3 does not.
        switch (Math.abs(previousAnglePosition - pos)) {
            case 1:
                isAngleChangeNeeded = true;
                break;
            case 2:
                break;
            case 3:
                isAngleChangeNeeded = true;
                break;
        }

        if (isAngleChangeNeeded) {
            // The raw text is swapped, so empty or non-numeric entries move between the fields
            // unchanged.
            String sWidth = viewWidth.getText().toString();
            String sHeight = viewHeight.getText().toString();

            viewWidth.setText(sHeight);
            viewHeight.setText(sWidth);
        }

        // Updated on every selection, whether or not a swap happened, so the next change is
        // measured from here.
        previousAnglePosition = pos;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
