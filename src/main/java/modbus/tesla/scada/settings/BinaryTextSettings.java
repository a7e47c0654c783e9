/*
 * Settings screen for a two-state text object: a text for each of the on and off states, a colour
 * for each, and a height. The on colour is kept in the object's back colour and the off colour in
 * its fill colour, and onColorPicking chooses which one onColorChanged writes. Texts load from the
 * "false"/"true" tag values of the "value" tag and are saved back as two TagValueRecord entries on
 * pointerList.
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

public class BinaryTextSettings extends ObjectTagSettings{

	private final String logPrefix="BinaryTextSettings:";
	EditText onText,offText,viewHeight;
	Button onColorButton,offColorButton;
	/**
	 * True when the dialog was opened from the on-colour button, so the back colour is written;
	 * otherwise the fill colour is written.
	 */
	boolean onColorPicking;
	
	//init all views and listeners
	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA",logPrefix+"Init");
		setContentView(R.layout.binary_text_settings);
		super.initViews();
		objectType=7L;
		onText=(EditText) findViewById(R.id.on_text);
		offText=(EditText) findViewById(R.id.off_text);
		onColorButton=(Button) findViewById(R.id.oncolor);
		offColorButton=(Button) findViewById(R.id.offcolor);
		viewHeight=(EditText) findViewById(R.id.viewheight);	
		onColorButton.setOnClickListener(this);
		offColorButton.setOnClickListener(this);
	}
	
	//On color picked in the color dialog
	@Override
	public final void onColorChanged(int alpha, int red, int green, int blue) {
		if(onColorPicking){
			scadaObject.setBackColor(alpha + "," + red + "," + green + "," + blue);
			onColorButton.setBackgroundColor(Color.argb(alpha,red,green,blue));
		} else {
			scadaObject.setFillColor(alpha + "," + red + "," + green + "," + blue);
			offColorButton.setBackgroundColor(Color.argb(alpha,red,green,blue));
		}
	}
	
	//Fill form with Object and Tag data
	@Override
	protected final void fillForm(){
		Log.v("TeslaModbusSCADA", logPrefix + "FillForm");
		super.fillForm();
		long height;
		// New objects get a height of 30, the texts ON and OFF, green for on and red for off.
		if (scadaObject.getId() == 0) {
			viewHeight.setText("30");
			onText.setText("ON");
			offText.setText("OFF");
			scadaObject.setBackColor(255 + "," + (0) + "," + (255) + "," + (0));
			scadaObject.setFillColor(255 + "," + (255) + "," + (0) + "," + (0));
		} else {
			height = scadaObject.getHeight();
			// A stored height of 0 is derived from the extra value when that is positive, at 1.5
			// times and truncated, e.g. 21 gives 31. Otherwise 30 is shown.
			if(height==0){
				if(scadaObject.getExtraValue()>0){
					height=(long)(scadaObject.getExtraValue()*1.5);
				}else{
					height=30;
				}
			}
			viewHeight.setText(Long.toString(height));
			Cursor TagCursor = TagHelper.getCursorByObjectIdAndTagName(BinaryTextSettings.this, scadaObject.getId(), "value");
			if (TagCursor.moveToFirst()) {
				// если тег существует грузим значения и текст
				Cursor valCursor = TagValueHelper.getCursorByTagIdAndValue(BinaryTextSettings.this, tag.getId(),"false");
				if (valCursor.moveToFirst()) {
					offText.setText(valCursor.getString(valCursor .getColumnIndex("valuetext")));
				}
				valCursor.close();
				valCursor = TagValueHelper.getCursorByTagIdAndValue(BinaryTextSettings.this, tag.getId(), "true");
				if (valCursor.moveToFirst()) {
					onText.setText(valCursor.getString(valCursor.getColumnIndex("valuetext")));
				}
				valCursor.close();
			}
			TagCursor.close();
		}

		// Buttons are painted from the stored colours in both branches, so new objects show their
		// default colours too.
		onColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
		offColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getFillColor()));
	}
	
	//fill Object and Tag data with form
	@Override
	protected final void fillObject(){
		Log.v("TeslaModbusSCADA",logPrefix + "FillObject");
		TagValueRecord record;
		super.fillObject();
		// An empty height saves 10, and any height above 200 is clamped to 200.
		if(viewHeight.getText().toString().equals("")){
			scadaObject.setHeight(10);
		}
		else{
			scadaObject.setHeight(Long.parseLong(viewHeight.getText().toString()));
		}
		if(scadaObject.getHeight()>200){
			scadaObject.setHeight(200);
		}
		
		// The "false"/"true" keys must match the values that fillForm queries, or the texts will
		// not load back.
		record=new TagValueRecord();
		record.setTagValue("false");
		record.setValueText(offText.getText().toString());
		pointerList.add(record);
		record=new TagValueRecord();
		record.setTagValue("true");
		record.setValueText(onText.getText().toString());
		pointerList.add(record);
	}
	
	//OnClick listener
	@Override
	public void onClick(View v){
		super.onClick(v);
		if(v == findViewById(R.id.oncolor)){
			new ColorDialog(BinaryTextSettings.this,this,(scadaObject.getBackColor())).show();
			onColorPicking=true;
		}
		if(v == findViewById(R.id.offcolor)){
			new ColorDialog(BinaryTextSettings.this,this,(scadaObject.getFillColor())).show();
			onColorPicking=false;
		}		
	}
}
