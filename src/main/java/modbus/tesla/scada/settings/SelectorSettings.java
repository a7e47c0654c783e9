/*
 * Edits one two-state object held in the inherited scadaObject: its size, its back and text
 * colors, and a text and value for each of its "false" and "true" states. fillForm fills the form
 * from scadaObject, or with defaults when its id is 0. For a saved object it also reads the two
 * state rows through TagHelper and TagValueHelper. fillObject copies the size back within limits
 * and appends one TagValueRecord per state to the inherited pointerList, "false" first. The color
 * buttons open a ColorDialog, and pickingBackColor decides where the result goes.
 */
package modbus.tesla.scada.settings;

import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.provider.TagValueRecord;
import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class SelectorSettings extends ObjectTagSettings {

	private static final String TAG = "TeslaModbusSCADA";

	private final String tagPrefix = "SelectorSettings:";

	EditText aTextField;
	EditText bTextField;
	EditText aValueField;
	EditText bValueField;
	Button backColorButton;
	Button textColorButton;
	EditText heightField;
	EditText widthField;
	/**
	 * True when the back-color button opened the dialog, so onColorChanged writes the back color
	 * instead of the text color.
	 */
	boolean pickingBackColor;

	@Override
	protected final void initViews() {
		Log.v(TAG, tagPrefix + "Init");
		setContentView(R.layout.selector_settings);
		super.initViews();
		// Set after super.initViews(), so it overrides any value the superclass assigns there.
		objectType = 4L;
		aTextField = (EditText) findViewById(R.id.a_text);
		bTextField = (EditText) findViewById(R.id.b_text);
		aValueField = (EditText) findViewById(R.id.a_value);
		bValueField = (EditText) findViewById(R.id.b_value);
		backColorButton = (Button) findViewById(R.id.backcolor);
		textColorButton = (Button) findViewById(R.id.textcolor);
		heightField = (EditText) findViewById(R.id.viewheight);
		widthField = (EditText) findViewById(R.id.viewwidth);

		this.backColorButton.setOnClickListener(this);
		this.textColorButton.setOnClickListener(this);
	}

	@Override
	public final void onColorChanged(int alpha, int red, int green, int blue) {
		if (pickingBackColor) {
			// Stored as decimal "alpha,red,green,blue" text, the format that ColorUtils.parseArgb
			// reads in fillForm.
			scadaObject.setBackColor(String.valueOf(alpha) + "," + String.valueOf(red) + ","
					+ String.valueOf(green) + "," + String.valueOf(blue));

			backColorButton
					.setBackgroundColor(Color.argb(alpha, red, green, blue));
		} else {
			scadaObject.setColor(String.valueOf(alpha) + "," + String.valueOf(red) + ","
					+ String.valueOf(green) + "," + String.valueOf(blue));
			textColorButton
					.setBackgroundColor(Color.argb(alpha, red, green, blue));
		}
	}

	@Override
	protected final void fillForm() {
		Log.v(TAG, tagPrefix + "FillForm");
		super.fillForm();
		// An unsaved object gets A and B as its state texts, with values 0 and 1, and a 150 by 40
		// size.
		if (scadaObject.getId() == 0) {
			widthField.setText("150");
			heightField.setText("40");
			aTextField.setText("A");
			bTextField.setText("B");
			aValueField.setText("0");
			bValueField.setText("1");
			scadaObject.setBackColor("255,130,130,130");
			scadaObject.setColor("255,255,0,0");
		} else {

			widthField.setText(Long.toString(scadaObject.getWidth()));
			heightField.setText(Long.toString(scadaObject.getHeight()));

			Cursor cursor;
			// This cursor only gates the lookups. They run only when the object has a tag named
			// "value", and they then use tag's id.
			cursor = TagHelper.getCursorByObjectIdAndTagName(this, scadaObject.getId(),
					"value");
			if (cursor.moveToFirst()) {
				cursor.close();
				// The "false" row fills the A fields and the "true" row fills the B fields,
				// matching the records fillObject builds. A missing row leaves that pair as it
				// was.
				cursor = TagValueHelper.getCursorByTagIdAndValue(this,
						tag.getId(), "false");
				if (cursor.moveToFirst()) {
					aTextField
							.setText(cursor.getString(cursor
									.getColumnIndex("valuetext")));
					aValueField
							.setText(cursor.getString(cursor
									.getColumnIndex("res2")));
				}
				cursor.close();
				cursor = TagValueHelper.getCursorByTagIdAndValue(this,
						tag.getId(), "true");
				if (cursor.moveToFirst()) {
					bTextField
							.setText(cursor.getString(cursor
									.getColumnIndex("valuetext")));
					bValueField
							.setText(cursor.getString(cursor
									.getColumnIndex("res2")));
				}
			}
			// Closes whichever cursor is still open: the gate cursor when it found no tag,
			// otherwise the "true" lookup.
			cursor.close();

		}
		backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
		textColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getColor()));
	}

	@Override
	protected final void fillObject() {
		Log.v(TAG, tagPrefix + "FillObject");
		super.fillObject();

		// An empty width gives 75, and entries over 1000 become 1000. An empty height gives 10,
		// and entries over 200 become 200, so 350 becomes 200.
		if (widthField.getText().toString().equals(""))
			scadaObject.setWidth(75);
		else
			scadaObject.setWidth(Integer.parseInt(widthField.getText().toString()));
		if (scadaObject.getWidth() > 1000)
			scadaObject.setWidth(1000);

		if (heightField.getText().toString().equals(""))
			scadaObject.setHeight(10);
		else
			scadaObject.setHeight(Long.parseLong(heightField.getText().toString()));
		if (scadaObject.getHeight() > 200)
			scadaObject.setHeight(200);

		// Each record holds its state's text in valueText and its value in res2, the same columns
		// fillForm reads.
		TagValueRecord falseRecord = new TagValueRecord();
		falseRecord.setTagValue("false");
		falseRecord.setValueText(aTextField.getText().toString());
		falseRecord.setRes2(aValueField.getText().toString());
		pointerList.add(falseRecord);

		TagValueRecord trueRecord = new TagValueRecord();
		trueRecord.setTagValue("true");
		trueRecord.setValueText(bTextField.getText().toString());
		trueRecord.setRes2(bValueField.getText().toString());
		pointerList.add(trueRecord);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == findViewById(R.id.backcolor)) {
			new ColorDialog(this, this, scadaObject.getBackColor()).show();
			// show() returns at once, so this flag is set before the dialog can call
			// onColorChanged.
			pickingBackColor = true;
		}

		if (v == findViewById(R.id.textcolor)) {
			new ColorDialog(this, this, scadaObject.getColor()).show();
			pickingBackColor = false;
		}
	}
}
