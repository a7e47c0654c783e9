/*
 * Extends the base object settings screen for a static image with a size and one image file. The
 * image name is stored in the object's parameter, relative to the pictures directory. fillForm
 * shows defaults or stored values, and fillObject writes them back with the size clamped. The
 * image button opens FileSelectActivity, and the chosen path returns through onActivityResult
 * under request code 1.
 */
package modbus.tesla.scada.settings;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.scada.FileSelectActivity;
import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;

public class ImageSettings extends ObjectSettings {
	EditText onImageText;
	Button onImageButton;
	EditText viewWidthText;
	EditText viewHeightText;
	private final String logTag = "ImageSettings:";

	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA", "ImageSettings:Init");
		setContentView(R.layout.image_settings);
		super.initViews();

		onImageText = (EditText) findViewById(R.id.onimage);
		onImageButton = (Button) findViewById(R.id.image_on_btn);
		viewWidthText = (EditText) findViewById(R.id.viewwidth);
		viewHeightText = (EditText) findViewById(R.id.viewheight);

		onImageButton.setOnClickListener(this);
	}

	@Override
	protected final void fillForm() {
		Log.v("TeslaModbusSCADA", "ImageSettings:FillForm");
		super.fillForm();

		// A new object starts at 75x75 with no image, while a stored one shows its saved size and
		// image name.
		if (scadaObject.getId() == 0) {
			viewWidthText.setText("75");
			viewHeightText.setText("75");
		} else {
			viewWidthText.setText(Long.toString(scadaObject.getWidth()));
			viewHeightText.setText(Long.toString(scadaObject.getHeight()));
			onImageText.setText(scadaObject.getParameter());
		}
	}

	@Override
	protected final void fillObject() {
		Log.v("TeslaModbusSCADA", "ImageSettings:FillObject");

		super.fillObject();
		// An empty size becomes 75 and anything above 1000 is capped, so "1200" is saved as 1000.
		// Non-numeric text makes parseLong throw.
		if (viewWidthText.getText().toString().equals("")) {
			scadaObject.setWidth(75);
		} else {
			scadaObject.setWidth(Long.parseLong(viewWidthText.getText()
					.toString()));
		}
		if (scadaObject.getWidth() > 1000) {
			scadaObject.setWidth(1000);
		}

		if (viewHeightText.getText().toString().equals("")) {
			scadaObject.setHeight(75);
		} else {
			scadaObject.setHeight(Long.parseLong(viewHeightText.getText()
					.toString()));
		}

		if (scadaObject.getHeight() > 1000) {
			scadaObject.setHeight(1000);
		}

		scadaObject.setParameter(onImageText.getText().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				String imageStringOn = data.getExtras()
						.getString("filename");
				// The pictures directory prefix is cut off, so the stored name is relative; with a
				// root of "/p/", "/p/b.png" becomes "b.png".
				imageStringOn = imageStringOn.substring(StoragePaths.picturesDir.length(),
						imageStringOn.length());
				onImageText.setText(imageStringOn);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == findViewById(R.id.image_on_btn)) {
			Intent myIntent = new Intent(ImageSettings.this,
					FileSelectActivity.class);
			myIntent.putExtra("root", StoragePaths.picturesDir);
			startActivityForResult(myIntent, 1);
		}
	}
}
