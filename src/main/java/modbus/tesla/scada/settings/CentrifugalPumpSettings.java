/*
 * Edits a centrifugal pump symbol. initViews binds the layout, the action spinner and the rotation
 * spinner, and fillForm loads defaults or the stored size, action, rotation and colours.
 * fillObject writes them back into scadaObject. The foreground colour is shown on the "on" button
 * and the background on the "off" button; each is picked through ColorDialog and stored by
 * onColorChanged as an "a,r,g,b" string. Rotation changes go through onItemSelected, which keeps
 * the previous position in lastAngle and swaps the width and height fields when the new position
 * differs by 1 or 3.
 */
package modbus.tesla.scada.settings;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

/**
 * An Activity for customizing a centrifugal pump control
 * 
 */
public class CentrifugalPumpSettings extends ObjectTagSettings implements AdapterView.OnItemSelectedListener {
	private final String logTag18="CentrifugalPumpSettings:";
	Button onColorButton, offColorButton;
	EditText widthEdit, heightEdit;
	Spinner actionSpinner;
	Spinner angleSpinner;
	/**
	 * True when the on (foreground) colour is being picked, false for the off (background) colour.
	 */
	boolean pickingOnColor;
	/**
	 * The rotation position the size fields currently match; each new selection is compared with
	 * it to decide on a swap.
	 */
	int lastAngle;

	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA",logTag18+"Init");
		setContentView(R.layout.centrifugalpump_settings);
		super.initViews();
		//DEFAULT----------------------------------------------------
		objectType=7;
		//GUI-----------------------------------------------------------
		onColorButton = (Button) findViewById(R.id.coloron);
		offColorButton = (Button) findViewById(R.id.coloroff);
		widthEdit = (EditText) findViewById(R.id.viewwidth);
		heightEdit = (EditText) findViewById(R.id.viewheight);
		actionSpinner = (Spinner) findViewById(R.id.spinner_action);		
		ArrayAdapter<CharSequence> adapterSens = ArrayAdapter.createFromResource(this, R.array.ButtonAction, android.R.layout.simple_spinner_item);
	    adapterSens.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		actionSpinner.setAdapter(adapterSens);
		angleSpinner = (Spinner) findViewById(R.id.spinner_angle);
		ArrayAdapter<CharSequence> adapterAngle = ArrayAdapter.createFromResource(this, R.array.RotationAngle, android.R.layout.simple_spinner_item);
		adapterAngle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		angleSpinner.setAdapter(adapterAngle);

		//LISTEN-----------------------------------------------------------
		onColorButton.setOnClickListener(this);
		offColorButton.setOnClickListener(this);
		angleSpinner.setOnItemSelectedListener(this);
	}
	
	//UTILITY METHODS----------------------------------------------------

	@Override
	public final void onColorChanged(int a, int r, int g, int b) {
		if(pickingOnColor){
			// The on colour is stored as the foreground and the off colour as the background, and
			// fillForm reads them back the same way.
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
		Log.v("TeslaModbusSCADA",logTag18+"FillForm");
		super.fillForm();
		// A new pump gets a 110 by 66 size, a grey off colour, a green on colour, and the first
		// action and rotation.
		if(scadaObject.getId()==0){				
			widthEdit.setText("110");
			heightEdit.setText("66");
			scadaObject.setBackColor("255,170,170,170");
			scadaObject.setForeColor("255,0,255,0");
			actionSpinner.setSelection(0);
			angleSpinner.setSelection(0);
		}else{
			widthEdit.setText(Long.toString(scadaObject.getWidth()));
			heightEdit.setText(Long.toString(scadaObject.getHeight()));
			try{
				actionSpinner.setSelection(Integer.parseInt(scadaObject.getOption()));
			}
			catch(NumberFormatException e){
				Log.e("TeslaModbusSCADA",logTag18+e.toString());
				actionSpinner.setSelection(0);				
			}
			try{
				// The subtype holds the rotation position; any failure while restoring it falls
				// back to position 0.
				angleSpinner.setSelection((int) scadaObject.getSubType());
			}
			catch(Exception e){
				Log.e("TeslaModbusSCADA",logTag18+e.toString());
				angleSpinner.setSelection(0);
			}
		}
		offColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
		onColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
		// Recording the restored position means a selection callback for that same position gives
		// a delta of 0, so the loaded size is not swapped.
		lastAngle = angleSpinner.getSelectedItemPosition();
	}
	
	@Override
	protected final void fillObject() {
		Log.v("TeslaModbusSCADA",logTag18+"FillObject");
		super.fillObject();
		// An empty field falls back to 80 and values over 1000 are clamped, so "1200" gives 1000.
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
		scadaObject.setOption(Integer.toString(actionSpinner.getSelectedItemPosition()));
		scadaObject.setSubType(angleSpinner.getSelectedItemPosition());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// An identity match against the on and off buttons picks which colour the dialog edits.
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

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// A quarter turn swaps width and height
		int delta = Math.abs(lastAngle - pos);
		if(delta==1 || delta==3){
			String widthStr=widthEdit.getText().toString();
			String heightStr=heightEdit.getText().toString();
			widthEdit.setText(heightStr);
			heightEdit.setText(widthStr);
		}
		// Updated even when nothing is swapped, so the next change is measured from this position.
		lastAngle = pos;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
