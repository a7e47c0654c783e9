/*
 * Extends the object-tag settings screen for a fan with two colours, a width and an action chosen
 * from a spinner. initViews sets the fan layout and widgets, fillForm shows defaults or stored
 * values, and fillObject copies the form back into scadaObject. The colour buttons open a
 * ColorDialog, and pickingOnColor records which button opened it so onColorChanged stores the
 * colour in the matching field.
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

public class FanSettings extends ObjectTagSettings {
	Button colorOnButton;
	Button colorOffButton;
	EditText viewWidthText;
	Spinner actionSpinner;

	/**
	 * True routes the next picked colour to the fore (on) colour, and false routes it to the back
	 * (off) colour.
	 */
	boolean pickingOnColor;
	private final String logTag = "FanSettings:";

	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA", "FanSettings:Init");
		// The layout is set before the superclass setup so that view lookups after it resolve
		// against the fan layout.
		setContentView(R.layout.fan_settings);
		super.initViews();
		// Assigned after the superclass setup, so this value is the one left in place.
		objectType = 7;

		colorOnButton = (Button) findViewById(R.id.coloron);
		colorOffButton = (Button) findViewById(R.id.coloroff);
		viewWidthText = (EditText) findViewById(R.id.viewwidth);
		actionSpinner = (Spinner) findViewById(R.id.spinner_action);

		ArrayAdapter<CharSequence> fanAdapter = ArrayAdapter
				.createFromResource(this, R.array.ButtonAction,
						android.R.layout.simple_spinner_item);
		fanAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		actionSpinner.setAdapter(fanAdapter);

		colorOnButton.setOnClickListener(this);
		colorOffButton.setOnClickListener(this);
	}

	@Override
	public final void onColorChanged(int a, int r, int g, int b) {
		if (pickingOnColor) {
			// Colours are kept as "a,r,g,b" strings, and the same values paint the button;
			// "255,0,255,0" is opaque green.
			scadaObject.setForeColor(a + "," + r + "," + g + "," + b);
			colorOnButton.setBackgroundColor(Color.argb(a, r, g, b));
		} else {
			scadaObject.setBackColor(a + "," + r + "," + g + "," + b);
			colorOffButton.setBackgroundColor(Color.argb(a, r, g, b));
		}
	}

	@Override
	protected final void fillForm() {
		Log.v("TeslaModbusSCADA", "FanSettings:FillForm");
		super.fillForm();

		// A new object gets width 80, a grey off colour, a green on colour and the first action. A
		// stored object's action index is parsed from its parameter, and a non-numeric parameter
		// falls back to 0.
		if (scadaObject.getId() == 0) {
			viewWidthText.setText("80");
			scadaObject.setBackColor("255,130,130,130");
			scadaObject.setForeColor("255,0,255,0");
			actionSpinner.setSelection(0);
		} else {
			viewWidthText.setText(Long.toString(scadaObject.getWidth()));
			try {
				actionSpinner.setSelection(Integer.parseInt(scadaObject
						.getParameter()));
			} catch (NumberFormatException e) {
				Log.e("TeslaModbusSCADA", logTag + e.toString());
				actionSpinner.setSelection(0);
			}

		}
		colorOffButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject
				.getBackColor()));
		colorOnButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject
				.getForeColor()));
	}

	@Override
	protected final void fillObject() {
		Log.v("TeslaModbusSCADA", "FanSettings:FillObject");
		super.fillObject();
		// An empty width becomes 80 and anything above 1000 is capped, so "1500" is saved as 1000.
		// Non-numeric text makes parseInt throw.
		if (viewWidthText.getText().toString().equals("")) {
			scadaObject.setWidth(80);
		} else {
			scadaObject.setWidth(Integer.parseInt(viewWidthText.getText()
					.toString()));
		}
		if (scadaObject.getWidth() > 1000) {
			scadaObject.setWidth(1000);
		}
		// The action is saved as the spinner index in text form, which fillForm parses back.
		scadaObject.setParameter(Integer.toString(actionSpinner
				.getSelectedItemPosition()));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == findViewById(R.id.coloron)) {
			new ColorDialog(this, this,
					scadaObject.getForeColor()).show();
			pickingOnColor = true;
		}
		if (v == findViewById(R.id.coloroff)) {
			new ColorDialog(this, this,
					scadaObject.getBackColor()).show();
			pickingOnColor = false;
		}
	}
}
