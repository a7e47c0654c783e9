/*
 * Settings screen for a value-display object: unit text, display height, font and text colour. The
 * font choice is stored in the object's name ("Normal" for spinner position 1, empty otherwise),
 * and the unit is stored in its text. Only a text colour is picked here, so every dialog result
 * goes to the fore colour.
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

public class ValueSettings extends ObjectTagScaledSettings{
	EditText unitText,viewHeightText;
	Button textColorButton;
	Spinner fontSpinner;
	private final String logTag="ValueSettings:";
	@Override
	protected final void initViews(){
		Log.v("TeslaModbusSCADA", logTag+"Init");
		setContentView(R.layout.value_settings);
		super.initViews();
		objectType=6;//value object type
		unitText=(EditText)findViewById(R.id.unit);
		viewHeightText=(EditText)findViewById(R.id.viewheight);
		fontSpinner=(Spinner)findViewById(R.id.font_type);
		ArrayAdapter<CharSequence>adapter=ArrayAdapter.createFromResource(this,R.array.FontType,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fontSpinner.setAdapter(adapter);
		textColorButton=(Button)findViewById(R.id.selecttextcolor);
		textColorButton.setOnClickListener(this);
	}
	@Override
	public final void onColorChanged(int red0, int red, int green, int blue) { 
		scadaObject.setForeColor(red0+","+red+","+green+","+blue);
		textColorButton.setBackgroundColor(Color.argb(red0,red, green, blue));
    }
	@Override
	protected final void fillForm(){
		Log.v("TeslaModbusSCADA", logTag+"FillForm");
		super.fillForm();
		// A new object starts at a height of 30 with opaque red text.
		if(scadaObject.getId()==0){	
			viewHeightText.setText("30");
			scadaObject.setForeColor("255,255,0,0");
		}else{
			// A stored height of 0 is replaced in the form: an extraValue of 20 gives 30, and zero
			// or less gives 30.
			long height=scadaObject.getHeight();
			if(height==0){
				if(scadaObject.getExtraValue()>0){
					height=(long)(scadaObject.getExtraValue()*1.5);
				}
				else{
					height=30;
				}
			}
			viewHeightText.setText(Long.toString(height));
			unitText.setText(scadaObject.getText());
			// Only the exact name "Normal" selects position 1; any other name leaves the spinner
			// at its current position.
			if(scadaObject.getName().equals("Normal")){
				fontSpinner.setSelection(1);
			}
		}
		textColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
	}
	@Override
	protected final void fillObject(){
		Log.v("TeslaModbusSCADA", logTag+"FillObject");
		super.fillObject();
		scadaObject.setText(unitText.getText().toString());
		if(fontSpinner.getSelectedItemPosition()==1){
			scadaObject.setName("Normal");
		}else {
			scadaObject.setName("");
		}
		// An empty height saves 10, which differs from the form default of 30; larger values are
		// capped at 200, e.g. "500" saves 200.
		if(viewHeightText.getText().toString().equals("")==true){
			scadaObject.setHeight(10);
		}else{
			scadaObject.setHeight(Long.parseLong(viewHeightText.getText().toString()));
		}
		if(scadaObject.getHeight()>200){
			scadaObject.setHeight(200);
		}
	}
	@Override
	public void onClick(View view){
		super.onClick(view);
		if(view==findViewById(R.id.selecttextcolor)){
			new ColorDialog(this, this, scadaObject.getForeColor()).show();
		}
	}
	
}
