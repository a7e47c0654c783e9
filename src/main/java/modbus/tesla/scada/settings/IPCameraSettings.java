/*
 * Extends the base object settings screen for an IP camera, covering its address, view size and
 * resolution. fillForm shows defaults for a new object or the stored values, and fillObject writes
 * the fields back into scadaObject. Resolution width is kept in the fore colour field and
 * resolution height in the extra value.
 */
package modbus.tesla.scada.settings;

import android.util.Log;
import android.widget.EditText;

import modbus.tesla.scada.R;

public class IPCameraSettings extends ObjectSettings {
	EditText addressText;
	EditText viewWidthText;
	EditText viewHeightText;
	EditText resWidthText;
	EditText resHeightText;
	private final String logTag = "IPCameraSettings:";

	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA", "IPCameraSettings:Init");
		setContentView(R.layout.ipcamera_settings);
		super.initViews();

		addressText = (EditText) findViewById(R.id.address);
		viewHeightText = (EditText) findViewById(R.id.viewheight);
		viewWidthText = (EditText) findViewById(R.id.viewwidth);
		resHeightText = (EditText) findViewById(R.id.resheight);
		resWidthText = (EditText) findViewById(R.id.reswidth);

	}

	@Override
	protected final void fillForm() {
		Log.v("TeslaModbusSCADA", "IPCameraSettings:FillForm");
		super.fillForm();

		// Id 0 means a new object, which is given an empty address prefix, a 640x480 resolution
		// and a 100x100 view.
		if (scadaObject.getId() == 0) {
			addressText.setText("http://");
			resHeightText.setText("480");
			resWidthText.setText("640");
			viewHeightText.setText("100");
			viewWidthText.setText("100");
		} else {
			addressText.setText(scadaObject.getParameter());
			viewWidthText.setText(Long.toString(scadaObject.getWidth()));
			viewHeightText.setText(Long.toString(scadaObject.getHeight()));
			resHeightText.setText(Long.toString(scadaObject.getExtraValue()));
			resWidthText.setText(scadaObject.getForeColor());
		}
	}

	@Override
	protected final void fillObject() {
		Log.v("TeslaModbusSCADA", "IPCameraSettings:FillObject");
		super.fillObject();
		scadaObject.setParameter(addressText.getText().toString());
		scadaObject.setForeColor(resWidthText.getText().toString());
		// An empty resolution height leaves the stored extra value unchanged; other text must
		// parse as a long.
		if (!resHeightText.getText().toString().equals("")) {
			scadaObject.setExtraValue(Long
					.parseLong(resHeightText.getText().toString()));
		}

		// An empty view size becomes 10, and values above 2000 are capped, so "2500" is saved as
		// 2000.
		if (viewHeightText.getText().toString().equals("")) {
			scadaObject.setHeight(10);
		} else {
			scadaObject.setHeight(Long.parseLong(viewHeightText
					.getText().toString()));
		}
		if (scadaObject.getHeight() > 2000) {
			scadaObject.setHeight(2000);
		}

		if (viewWidthText.getText().toString().equals("")) {
			scadaObject.setWidth(10);
		} else {
			scadaObject.setWidth(Long.parseLong(viewWidthText
					.getText().toString()));
		}

		if (scadaObject.getWidth() > 2000) {
			scadaObject.setWidth(2000);
		}
	}

}
