/*
 * Edits a click or pressed button placed on a screen. initViews binds the layout and wires both
 * colour buttons to onClick. fillForm loads defaults or the stored name, action, size and colours
 * into the form, and fillObject copies them back into scadaObject. Colours live in scadaObject as
 * "a,r,g,b" strings. onClick opens a ColorDialog and records which colour is being picked, and
 * onColorChanged uses that flag to store the result and tint the matching button.
 */
package modbus.tesla.scada.settings;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

/**
 * An Activity for customizing a button control
 * 
 */
public class ButtonSettings extends ObjectTagSettings {

	private final String logTag16="ButtonsSettings:";
	//GUI
	EditText buttonText;
	TextView titleText;
	Spinner actionSpinner;
	Button backColorButton, textColorButton;
	EditText widthEdit, heightEdit;	
	/**
	 * True while the background colour is being picked and false for the text colour; onClick sets
	 * it and onColorChanged reads it.
	 */
	boolean pickingBackColor;
	
	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA",logTag16+"Init");
		setContentView(R.layout.click_button_settings);		
		super.initViews();
		//DEFAULT----------------------------------------------------
		objectType=5;
		//GUI-----------------------------------------------------------
		titleText = (TextView) findViewById(R.id.title_text);
		buttonText = (EditText) findViewById(R.id.button_text);
		actionSpinner = (Spinner) findViewById(R.id.spinner_action);		
		ArrayAdapter<CharSequence> adapterSens = ArrayAdapter.createFromResource(this, R.array.ButtonAction, android.R.layout.simple_spinner_item);
	    adapterSens.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		actionSpinner.setAdapter(adapterSens);
		backColorButton = (Button) findViewById(R.id.selectbackcolor);
		textColorButton = (Button) findViewById(R.id.selecttextcolor);
		widthEdit = (EditText) findViewById(R.id.viewwidth);
		heightEdit = (EditText) findViewById(R.id.viewheight);		
		//LISTEN-----------------------------------------------------------
		backColorButton.setOnClickListener(this);
		textColorButton.setOnClickListener(this);
	}
	
	//UTILITY METHODS----------------------------------------------------

	@Override
	public final void onColorChanged(int a, int r, int g, int b) {
		if(pickingBackColor){
			// For example a=255, r=200, g=200, b=200 is stored as "255,200,200,200", the same
			// format fillForm passes to ColorUtils.parseArgb.
			scadaObject.setBackColor(a+","+r+","+g+","+b);
			backColorButton.setBackgroundColor(Color.argb(a, r, g, b));;
		}			
		else{
			scadaObject.setForeColor(a+","+r+","+g+","+b);			
			textColorButton.setBackgroundColor(Color.argb(a, r, g, b));;
		}			
	}
	
	@Override
	protected final void fillForm() {
		Log.v("TeslaModbusSCADA",logTag16+"FillForm");
		super.fillForm();
		// A timeout of 4 selects the click title and the default caption "Set"; any other value
		// gives the pressed title and "Press".
		if(scadaObject.getTimeout()==4)
			titleText.setText(getString(R.string.click_button_settings_title));
		else
			titleText.setText(getString(R.string.pressed_button_settings_title));
		if(scadaObject.getId()==0){				
			widthEdit.setText("120");
			heightEdit.setText("60");
			if(scadaObject.getTimeout()==4)
				buttonText.setText("Set");	
			else
				buttonText.setText("Press");
			actionSpinner.setSelection(0);		
			// New buttons get their default colours written straight into scadaObject, so the tint
			// calls at the end of this method and any later ColorDialog start from them.
			scadaObject.setBackColor("255,200,200,200");
			scadaObject.setForeColor("255,255,255,255");
		}else{
			buttonText.setText(scadaObject.getName());
			try{
				// The action is stored as the spinner position in text form; a value that is not a
				// number falls back to the first action.
				actionSpinner.setSelection(Integer.parseInt(scadaObject.getOption()));
			}
			catch(NumberFormatException e){
				Log.e("TeslaModbusSCADA",logTag16+e.toString());
				actionSpinner.setSelection(0);				
			}
			widthEdit.setText(Long.toString(scadaObject.getWidth()));
			heightEdit.setText(Long.toString(scadaObject.getHeight()));
		}
		backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
		textColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
	}
	
	@Override
	protected final void fillObject() {
		Log.v("TeslaModbusSCADA",logTag16+"FillObject");
		super.fillObject();
		scadaObject.setName( buttonText.getText().toString());
		scadaObject.setOption(Integer.toString(actionSpinner.getSelectedItemPosition()));
		// An empty size field falls back to 80, and values above 1000 are cut to 1000. So "1500"
		// becomes 1000, while an emptied width field gives 80 rather than the 120 shown for new
		// buttons.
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
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The clicked view is matched by identity against the two colour buttons, and each dialog
		// is seeded with the current colour string it edits.
		if(v == findViewById(R.id.selectbackcolor)){
			ColorDialog cp = new ColorDialog(this, this, scadaObject.getBackColor());
			cp.show();
			pickingBackColor=true;
		}
		if(v == findViewById(R.id.selecttextcolor)){
			ColorDialog cp = new ColorDialog(this, this, scadaObject.getForeColor());
			cp.show();
			pickingBackColor=false;
		}		
	}
	

}
