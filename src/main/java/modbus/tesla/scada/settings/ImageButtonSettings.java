/*
 * Extends the object-tag settings screen for an image button with separate on and off images, a
 * size and a background colour. Both images are picked through FileSelectActivity rooted at the
 * pictures directory, under request code 1 for on and 2 for off. Each returned path is stored
 * relative to that directory. On save, fillObject queues the two image names in pointerList as tag
 * values keyed "true" and "false", along with the clamped size.
 */
package modbus.tesla.scada.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.provider.TagValueRecord;
import modbus.tesla.scada.FileSelectActivity;
import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;
import modbus.tesla.util.ColorUtils;

public class ImageButtonSettings extends ObjectTagSettings {
	EditText onImageText;
	EditText offImageText;
	Button onImageButton;
	Button offImageButton;
	Button backColorButton;
	EditText viewWidthText;
	EditText viewHeightText;

	private final String logTag = "ImageButtonSettings:";

	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA", "ImageButtonSettings:Init");
		setContentView(R.layout.image_button_settings);
		super.initViews();
		// Assigned after the superclass setup, so this value is the one left in place.
		objectType = 7;

		onImageText = (EditText) findViewById(R.id.onimage);
		offImageText = (EditText) findViewById(R.id.offimage);
		onImageButton = (Button) findViewById(R.id.image_on_btn);
		offImageButton = (Button) findViewById(R.id.image_off_btn);
		viewWidthText = (EditText) findViewById(R.id.viewwidth);
		viewHeightText = (EditText) findViewById(R.id.viewheight);
		backColorButton = (Button) findViewById(R.id.selectbackcolor);

		onImageButton.setOnClickListener(this);
		offImageButton.setOnClickListener(this);
		backColorButton.setOnClickListener(this);
	}

	/**
	 * This screen has a single colour button, so every picked colour goes to the back colour.
	 */
	@Override
	public final void onColorChanged(int a, int r, int g, int b) {
		scadaObject.setBackColor(a + "," + r + "," + g + "," + b);
		backColorButton.setBackgroundColor(Color.argb(a, r, g, b));
	}

	@Override
	protected final void fillForm() {
		Log.v("TeslaModbusSCADA", "ImageButtonSettings:FillForm");
		super.fillForm();

		// A new object gets a 75x75 size and a light grey background. A stored one has its images
		// loaded only when it has a tag named "value".
		if (scadaObject.getId() == 0) {
			viewWidthText.setText("75");
			viewHeightText.setText("75");
			scadaObject.setBackColor("255,200,200,200");
		} else {
			viewWidthText.setText(Long.toString(scadaObject.getWidth()));
			viewHeightText.setText(Long.toString(scadaObject.getHeight()));

			Cursor objectValues = TagHelper
					.getCursorByObjectIdAndTagName(this, scadaObject
							.getId(), "value");
			if (objectValues.moveToFirst()) {
				// The value keyed "false" fills the off image field and the value keyed "true"
				// fills the on image field, matching the keys fillObject writes.
				Cursor onImageValue = TagValueHelper.getCursorByTagIdAndValue(
						this, tag.getId(), "false");
				if (onImageValue.moveToFirst()) {
					offImageText.setText(onImageValue
							.getString(onImageValue
									.getColumnIndex("valuetext")));
				}
				onImageValue.close();
				Cursor offImageValue = TagValueHelper.getCursorByTagIdAndValue(
						this, tag.getId(), "true");
				if (offImageValue.moveToFirst()) {
					onImageText.setText(offImageValue
							.getString(offImageValue
									.getColumnIndex("valuetext")));
				}
				offImageValue.close();
			}
			objectValues.close();
		}
		backColorButton.setBackgroundColor(ColorUtils
				.parseArgb(scadaObject.getBackColor()));
	}

	@Override
	protected final void fillObject() {
		Log.v("TeslaModbusSCADA", "ImageButtonSettings:FillObject");

		super.fillObject();
		// An empty size becomes 75, and anything above 1000 is capped at 1000. Non-numeric text
		// makes parseInt throw.
		if (viewWidthText.getText().toString().equals("")) {
			scadaObject.setWidth(75);
		} else {
			scadaObject.setWidth(Integer.parseInt(viewWidthText.getText()
					.toString()));
		}
		if (scadaObject.getWidth() > 1000) {
			scadaObject.setWidth(1000);
		}

		if (viewHeightText.getText().toString().equals("")) {
			scadaObject.setHeight(75);
		} else {
			scadaObject.setHeight(Integer.parseInt(viewHeightText.getText()
					.toString()));
		}

		if (scadaObject.getHeight() > 1000) {
			scadaObject.setHeight(1000);
		}

		// Image names are queued in pointerList for saving, even when they are empty.
		TagValueRecord offImagePointer = new TagValueRecord();
		offImagePointer.setTagValue("false");
		offImagePointer.setValueText(offImageText.getText().toString());
		pointerList.add(offImagePointer);

		TagValueRecord onImagePointer = new TagValueRecord();
		onImagePointer.setTagValue("true");
		onImagePointer.setValueText(onImageText.getText().toString());
		pointerList.add(onImagePointer);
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
				// The picked file's path begins with the pictures directory, which is cut off;
				// with a root of "/p/", "/p/a.png" becomes "a.png".
				imageStringOn = imageStringOn.substring(StoragePaths.picturesDir.length(),
						imageStringOn.length());
				onImageText.setText(imageStringOn);
				break;
			case 2:
				String imageStringOff = data.getExtras().getString(
						"filename");
				imageStringOff = imageStringOff.substring(StoragePaths.picturesDir.length(),
						imageStringOff.length());
				offImageText.setText(imageStringOff);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The request codes here must match the cases in onActivityResult: 2 fills the off image
		// and 1 fills the on image.
		if (v == findViewById(R.id.image_off_btn)) {
			Intent myIntent = new Intent(ImageButtonSettings.this,
					FileSelectActivity.class);
			myIntent.putExtra("root", StoragePaths.picturesDir);
			startActivityForResult(myIntent, 2);
		}
		if (v == findViewById(R.id.image_on_btn)) {
			Intent myIntent = new Intent(ImageButtonSettings.this,
					FileSelectActivity.class);
			myIntent.putExtra("root", StoragePaths.picturesDir);
			startActivityForResult(myIntent, 1);
		}
		if (v == findViewById(R.id.selectbackcolor)) {
			new ColorDialog(this, this,
					scadaObject.getBackColor()).show();
		}
	}
}
