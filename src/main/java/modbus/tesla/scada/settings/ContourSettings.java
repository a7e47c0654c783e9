/*
 * Edits a contour symbol. initViews binds the layout, the two colour buttons and a type spinner
 * filled from the IndicatorType array. fillForm loads defaults or stored values, and fillObject
 * writes size and type back into scadaObject, with the type kept as the spinner position in the
 * option string. Colours follow the same path as the other editors: onClick opens ColorDialog with
 * the current "a,r,g,b" string and sets pickingOnColor. onColorChanged then stores the result as
 * the foreground (on) or background (off) colour and tints the matching button.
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

/**
 * An Activity for customizing a contour control
 * 
 */
public class ContourSettings extends ObjectTagSettings {
	private final String logTag19="LineSettings:";
	Button onColorButton, offColorButton;
	EditText widthEdit, heightEdit;
	Spinner typeSpinner;
	/**
	 * Set by onClick; true sends the next picked colour to the foreground, false to the
	 * background.
	 */
	boolean pickingOnColor;

	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA",logTag19+"Init");
		setContentView(R.layout.contour_settings);
		super.initViews();
		//DEFAULT----------------------------------------------------
		objectType=7;
		//GUI-----------------------------------------------------------
		onColorButton = (Button) findViewById(R.id.coloron);
		offColorButton = (Button) findViewById(R.id.coloroff);
		widthEdit = (EditText) findViewById(R.id.viewwidth);
		heightEdit = (EditText) findViewById(R.id.viewheight);
		//Type
		typeSpinner = (Spinner) findViewById(R.id.spinner_type);
		ArrayAdapter<CharSequence> adapterSens = ArrayAdapter.createFromResource(this, R.array.IndicatorType, android.R.layout.simple_spinner_item);
		adapterSens.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapterSens);
		//LISTEN-----------------------------------------------------------
		onColorButton.setOnClickListener(this);
		offColorButton.setOnClickListener(this);
	}

	//UTILITY METHODS----------------------------------------------------

	@Override
	public final void onColorChanged(int a, int r, int g, int b) {
		if(pickingOnColor){
			// For example a=255, r=0, g=255, b=0 is stored as "255,0,255,0", the format
			// ColorUtils.parseArgb reads in fillForm.
			scadaObject.setForeColor(a+","+r+","+g+","+b);
			onColorButton.setBackgroundColor(Color.argb(a, r, g, b));;
		}			
		else{
			scadaObject.setBackColor(a+","+r+","+g+","+b);
			offColorButton.setBackgroundColor(Color.argb(a, r, g, b));;
		}			
	}
	
	@Override
	protected final void fillForm() {
		Log.v("TeslaModbusSCADA",logTag19+"FillForm");
		super.fillForm();
		// A new contour gets an 80 by 80 size, a grey background, a green foreground and the first
		// type.
		if(scadaObject.getId()==0){				
			widthEdit.setText("80");
			heightEdit.setText("80");
			scadaObject.setBackColor("255,130,130,130");
			scadaObject.setForeColor("255,0,255,0");
			typeSpinner.setSelection(0);			
		}else{
			widthEdit.setText(Long.toString(scadaObject.getWidth()));
			heightEdit.setText(Long.toString(scadaObject.getHeight()));
			try{
				// A non-numeric option falls back to the first type rather than stopping the form.
				typeSpinner.setSelection(Integer.parseInt(scadaObject.getOption()));
			}
			catch(NumberFormatException e){
				Log.e("TeslaModbusSCADA",logTag19+e.toString());
				typeSpinner.setSelection(0);				
			}
		}
		offColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
		onColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
	}
	
	@Override
	protected final void fillObject() {
		Log.v("TeslaModbusSCADA",logTag19+"FillObject");
		super.fillObject();
		// An empty size gives 80 and values over 1000 are clamped, so "5000" becomes 1000.
		if(widthEdit.getText().toString().equals(""))
			scadaObject.setWidth(80);
		else
			scadaObject.setWidth(Integer.parseInt(widthEdit.getText().toString()));
		if(scadaObject.getWidth()>1000)				
			scadaObject.setWidth(1000);
		if(heightEdit.getText().toString().equals(""))
			scadaObject.setHeight(80);
		else
			scadaObject.setHeight(Integer.parseInt(heightEdit.getText().toString()));
		if(scadaObject.getHeight()>1000)
			scadaObject.setHeight(1000);
		scadaObject.setOption(Integer.toString(typeSpinner.getSelectedItemPosition()));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Views are matched by identity, and each dialog starts from the colour it edits.
		if(v == findViewById(R.id.coloron)){
			ColorDialog cp = new ColorDialog(this, this, scadaObject.getForeColor());
			cp.show();
			pickingOnColor=true;
		}
		if(v == findViewById(R.id.coloroff)){
			ColorDialog cp = new ColorDialog(this, this, scadaObject.getBackColor());
			cp.show();
			pickingOnColor=false;
		}		
	}
}
