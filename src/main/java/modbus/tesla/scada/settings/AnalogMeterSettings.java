/*
 * Settings screen for an analog meter object. It builds the form, fills it from scadaObject and
 * the object's "value" tag, and writes the form back into scadaObject and tag. initViews must run
 * before fillForm and fillObject, because both read the widgets that initViews looks up. A colour
 * choice goes from onClick through ColorDialog to onColorChanged, and fillColorPicking decides
 * which colour is written. The scaling checkbox controls whether the raw range fields are shown,
 * and it is saved on the tag as res1.
 */
package modbus.tesla.scada.settings;

import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import modbus.tesla.provider.TagHelper;
import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class AnalogMeterSettings extends ObjectTagSettings{

	private final String logPrefix="AnalogMeterSettings:";
	Button fillColorButton;
	Button backColorButton;
	CheckBox enableScaling;
	EditText viewWidth,barMax,barMin,textLabel,valueRawMax,valueRawMin;
	TextView	valueRawMaxText,valueRawMinText;
	/**
	 * True when the colour dialog was opened from the fill button and false for the background
	 * button; onColorChanged reads it to decide which colour to store.
	 */
	boolean fillColorPicking;

	//show the raw range fields only while scaling is enabled
	private void loadServers(){
		// Called after fillForm has loaded res1 and again on each checkbox click, so field
		// visibility follows the checkbox state.
		if(enableScaling.isChecked()) {
			valueRawMaxText.setVisibility(View.VISIBLE);
			valueRawMax.setVisibility(View.VISIBLE);
			valueRawMinText.setVisibility(View.VISIBLE);
			valueRawMin.setVisibility(View.VISIBLE);
		}else{
			valueRawMaxText.setVisibility(View.GONE);
			valueRawMax.setVisibility(View.GONE);
			valueRawMinText.setVisibility(View.GONE);
			valueRawMin.setVisibility(View.GONE);

		}
	}
	
	//init all views and listeners
	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA",logPrefix+"Init");
		// The content view is set first so that the findViewById lookups below find these widgets.
		setContentView(R.layout.analogmeter_settings);
		super.initViews();
		objectType=6L;
		fillColorButton=(Button) findViewById(R.id.fillcolor);
		backColorButton=(Button) findViewById(R.id.backcolor);
		viewWidth=(EditText) findViewById(R.id.viewwidth);
		
		barMax=(EditText) findViewById(R.id.barmax);
		barMin=(EditText) findViewById(R.id.barmin);
		textLabel=(EditText) findViewById(R.id.textlabel);

		enableScaling=(CheckBox) findViewById(R.id.enablescaling);

		valueRawMaxText=(TextView) findViewById(R.id.valuerawmaxtext);
		valueRawMax=(EditText) findViewById(R.id.valuerawmax);

		valueRawMinText=(TextView) findViewById(R.id.valuerawmintext);
		valueRawMin=(EditText) findViewById(R.id.valuerawmin);

		// All three listeners are this activity, and onClick tells them apart by id.
		fillColorButton.setOnClickListener(this);
		backColorButton.setOnClickListener(this);
		enableScaling.setOnClickListener(this);
	
	}
	
	//On color picked in the color dialog
	@Override
	public final void onColorChanged(int alpha, int red, int green, int blue) {
		if(fillColorPicking){
			// Colours are stored as an "alpha,red,green,blue" decimal string, e.g. opaque blue is
			// "255,0,0,255", the same form that fillForm turns back into a colour with
			// ColorUtils.parseArgb.
			scadaObject.setFillColor(alpha + "," + red + "," + green + "," + blue);
			fillColorButton.setBackgroundColor(Color.argb(alpha,red,green,blue));
		}else{
			scadaObject.setBackColor(alpha + "," + red + "," + green + "," + blue);
			backColorButton.setBackgroundColor(Color.argb(alpha,red,green,blue));
		}
	}

	//Fill form with Object and Tag data
	@Override
	protected final void fillForm(){
		Log.v("TeslaModbusSCADA",logPrefix+"FillForm");
		super.fillForm();
		// An id of 0 marks an object that has not been saved yet, so the form gets defaults. The
		// default colours go straight onto scadaObject because the buttons are painted from it at
		// the end of this method.
		if(scadaObject.getId() == 0) {
			viewWidth.setText("160");
			barMax.setText("100");
			barMin.setText("0");
			valueRawMax.setText("0");
			valueRawMin.setText("0");
			textLabel.setText("Label");
			scadaObject.setBackColor(255 + "," + 130 + "," + 130 + "," + 130);
			scadaObject.setFillColor(255 + "," + 0 + "," + 0 + "," + 255);
		}else{
			viewWidth.setText(Long.toString(scadaObject.getWidth()));
			textLabel.setText(scadaObject.getLabel());
			// The range lives on the object's tag named "value": tagmax/tagmin hold the bar range,
			// hihi/lolo the raw range, and a res1 above zero means scaling is on.
			Cursor TagCursor=TagHelper.getCursorByObjectIdAndTagName(AnalogMeterSettings.this, scadaObject.getId(),"value");
			if(TagCursor.moveToFirst()){
				barMax.setText(TagCursor.getString(TagCursor.getColumnIndex("tagmax")));
				barMin.setText(TagCursor.getString(TagCursor.getColumnIndex("tagmin")));
				valueRawMax.setText(TagCursor.getString(TagCursor.getColumnIndex("hihi")));
				valueRawMin.setText(TagCursor.getString(TagCursor.getColumnIndex("lolo")));
				if(TagCursor.getLong(TagCursor.getColumnIndex("res1"))>0){
					enableScaling.setChecked(true);
					}
				}
			else{
				// When there is no tag row yet, fall back to the same range defaults that a new
				// object gets.
				barMax.setText("100");
					barMin.setText("0");
				valueRawMax.setText("0");
				valueRawMin.setText("0");
			}
			TagCursor.close();
		}
			backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
			fillColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getFillColor()));
			// Runs after the checkbox may have been ticked from res1, so the raw fields match the
			// loaded state.
			loadServers();
	}

		//fill Object and Tag data with form
		@Override
		protected final void fillObject(){
			// umax starts at 100, so if barMax does not parse the maximum stays 100. umin is
			// assigned in both the try and the catch.
			long umax=100,umin;
			Log.v("TeslaModbusSCADA",logPrefix + "FillObject");
			super.fillObject();
			if(viewWidth.getText().toString().equals("")) {
				scadaObject.setWidth(40);
			}
			else{
				scadaObject.setWidth(Integer.parseInt(viewWidth.getText().toString()));
			}
			if(scadaObject.getWidth()>1000){
				scadaObject.setWidth(1000);
			}
			scadaObject.setLabel(textLabel.getText().toString());
			try{
				umax=Long.parseLong(barMax.getText().toString());
				umin=Long.parseLong(barMin.getText().toString());
			}
			catch(NumberFormatException NullNumber){
				Log.e("TeslaModbusSCADA", NullNumber.toString());
				umin=0;
			}
			// Reversed limits are swapped rather than rejected: max 10 and min 50 are saved as
			// tagMax 50, tagMin 10.
			if(umin>umax){
				Toast.makeText(this,getString(R.string.eumax_greater_message), Toast.LENGTH_LONG).show();
				tag.setTagMax(umin);
				tag.setTagMin(umax);

			}else{
				tag.setTagMax(umax);
				tag.setTagMin(umin);
			}

			// If valueRawMax fails to parse, neither raw limit is written. If only valueRawMin
			// fails, hihi is written and lolo keeps its earlier value.
			try{
				tag.setHihi(Integer.parseInt(valueRawMax.getText().toString()));
				tag.setLolo(Integer.parseInt(valueRawMin.getText().toString()));
			}
			catch(NumberFormatException NullNumber){
				Log.e("TeslaModbusSCADA", NullNumber.toString());
			}
			// res1 is the scaling flag that fillForm reads back: 1 when checked, 0 otherwise.
			tag.setRes1(enableScaling.isChecked() ? 1 : 0);
	}

	//onClick listener
	@Override
	public void onClick(View v){
		super.onClick(v);
		if(v == findViewById(R.id.fillcolor)){
			// fillColorPicking records which button opened the dialog, so onColorChanged writes
			// the matching colour.
			new ColorDialog(AnalogMeterSettings.this,this,(scadaObject.getFillColor())).show();
			fillColorPicking=true;
		}
		if(v == findViewById(R.id.backcolor)){
			new ColorDialog(AnalogMeterSettings.this,this,(scadaObject.getBackColor())).show();
			fillColorPicking=false;
		}
		// Re-checks the raw fields' visibility each time the checkbox is toggled.
		if(v == findViewById(R.id.enablescaling)){
			loadServers();
		}
	}

}
