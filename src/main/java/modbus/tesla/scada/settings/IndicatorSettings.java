/*
 * Extends the object-tag settings screen for an indicator with a type chosen from a spinner, on
 * and off colours, and a width and height. fillForm shows defaults for a new object or the stored
 * values, and fillObject writes the type index and the clamped size back into scadaObject. The two
 * colour buttons share one ColorDialog callback, and pickingOffColor records which button opened
 * the dialog.
 */
package modbus.tesla.scada.settings;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class IndicatorSettings extends ObjectTagSettings {
	Spinner typeSpinner;
	Button colorOnButton;
	Button colorOffButton;
	EditText viewWidthText;
	EditText viewHeightText;

	/**
	 * True routes the next picked colour to the back (off) colour, and false routes it to the fore
	 * (on) colour.
	 */
	boolean pickingOffColor;
	private final String logTag = "IndicatorSettings:";

	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA", "IndicatorSettings:Init");
		setContentView(R.layout.indicator_settings);
		super.initViews();
		objectType = 5; // override the object type

		typeSpinner = (Spinner) findViewById(R.id.spinner_type);

		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter
				.createFromResource(this, R.array.IndicatorType,
						android.R.layout.simple_spinner_item);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		colorOnButton = (Button) findViewById(R.id.coloron);
		colorOffButton = (Button) findViewById(R.id.coloroff);
		viewWidthText = (EditText) findViewById(R.id.viewwidth);
		viewHeightText = (EditText) findViewById(R.id.viewheight);

		colorOnButton.setOnClickListener(this);
		colorOffButton.setOnClickListener(this);
	}

	@Override
	public final void onColorChanged(int a, int r, int g, int b) {
		// Colours are stored as "a,r,g,b" strings; "255,255,0,0" is opaque red.
		if (pickingOffColor) {
			scadaObject.setBackColor(a + "," + r + "," + g + "," + b);
			colorOffButton.setBackgroundColor(Color.argb(a, r, g, b));
		} else {
			scadaObject.setForeColor(a + "," + r + "," + g + "," + b);
			colorOnButton.setBackgroundColor(Color.argb(a, r, g, b));
		}
	}

	@Override
	protected final void fillForm() {
		Log.v("TeslaModbusSCADA", "IndicatorSettings:FillForm");
		super.fillForm();

		// A new indicator shows 120x60 with a red off colour and a green on colour. A stored
		// indicator's type index is parsed from its parameter, and non-numeric text falls back to
		// 0.
		if (scadaObject.getId() == 0) {
			viewWidthText.setText("120");
			viewHeightText.setText("60");
			typeSpinner.setSelection(0);
			scadaObject.setBackColor("255,255,0,0");
			scadaObject.setForeColor("255,0,255,0");
		} else {
			try {
				typeSpinner.setSelection(Integer.parseInt(scadaObject
						.getParameter()));
			} catch (NumberFormatException e) {
				Log.e("TeslaModbusSCADA", logTag + e.toString());
				typeSpinner.setSelection(0);
			}
			viewWidthText.setText(Long.toString(scadaObject.getWidth()));
			viewHeightText.setText(Long.toString(scadaObject.getHeight()));
		}
		colorOnButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject
				.getForeColor()));
		colorOffButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject
				.getBackColor()));
	}

	@Override
	protected final void fillObject() {
		Log.v("TeslaModbusSCADA", "IndicatorSettings:FillObject");

		super.fillObject();
		// The type is saved as the spinner index in text form, which fillForm parses back.
		scadaObject.setParameter(Integer.toString(typeSpinner
				.getSelectedItemPosition()));

		// An empty width or height is saved as 80, which differs from the 120x60 shown for a new
		// indicator. Values above 1000 are capped, so "1500" becomes 1000.
		if (viewWidthText.getText().toString().equals("")) {
			scadaObject.setWidth(80);
		} else {
			scadaObject.setWidth(Integer.parseInt(viewWidthText.getText()
					.toString()));
		}
		if (scadaObject.getWidth() > 1000) {
			scadaObject.setWidth(1000);
		}

		if (viewHeightText.getText().toString().equals("")) {
			scadaObject.setHeight(80);
		} else {
			scadaObject.setHeight(Integer.parseInt(viewHeightText.getText()
					.toString()));
		}
		if (scadaObject.getHeight() > 1000) {
			scadaObject.setHeight(1000);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == findViewById(R.id.coloroff)) {
			new ColorDialog(this, this,
					scadaObject.getBackColor()).show();
			// Set after the dialog opens; onColorChanged reads it when a colour is picked.
			pickingOffColor = true;
		}
		if (v == findViewById(R.id.coloron)) {
			new ColorDialog(this, this,
					scadaObject.getForeColor()).show();
			pickingOffColor = false;
		}
	}
}
