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
 * Settings form for a warning label view. The action spinner index is kept in the parameter string
 * and the label type index in the option.
 */
public class WarningLabelSettings extends ObjectTagSettings {

	private final String tag7 = "WarningLabelSettings:";
	
	Button backColorButton;
	Button textColorButton;
	EditText widthEdit;
	EditText heightEdit;
	EditText labelEdit;
	Spinner actionSpinner;
	Spinner typeSpinner;
	
	
	/**
	 * Records which button opened the color dialog, so onColorChanged knows which color to update.
	 */
	boolean backColorSelected;

	@Override
	protected final void initViews(){
		// Init Views
		Log.v("TeslaModbusSCADA", tag7 + "Init");
		
		setContentView(R.layout.warninglabel_settings);
		
		super.initViews();
   	 	
   	 	// Object type of a warning label view
   	 	objectType = 7L;
	   	 	
   	 	backColorButton = (Button) findViewById(R.id.backcolor);
   	 	textColorButton = (Button) findViewById(R.id.textcolor);	   	 	
   	 	widthEdit = (EditText) findViewById(R.id.viewwidth);
   	 	heightEdit = (EditText) findViewById(R.id.viewheight);
   	 	labelEdit = (EditText) findViewById(R.id.textlabel);
   	 	actionSpinner = (Spinner) findViewById(R.id.spinner_action);
   	 	typeSpinner = (Spinner) findViewById(R.id.spinner_type);	   	 	

   	 	// The stored values are spinner positions, so they follow the order of the ButtonAction
   	 	// and LabelType arrays.
   	 	ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                this, R.array.ButtonAction, android.R.layout.simple_spinner_item);
		
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		actionSpinner.setAdapter(spinnerAdapter);
		
		ArrayAdapter<CharSequence> digitalSpinnerAdapter = ArrayAdapter.createFromResource(
                this, R.array.LabelType, android.R.layout.simple_spinner_item);
		
		digitalSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		typeSpinner.setAdapter(digitalSpinnerAdapter);   	 	
   	 	
   	 	backColorButton.setOnClickListener(this);
   	 	textColorButton.setOnClickListener(this);

	}

	@Override
	public final void onColorChanged(int alpha, int red, int green, int blue){
		if (backColorSelected) {
			// Same "alpha,red,green,blue" text that ColorDialog parses, e.g. 255,255,255,0.
			viewObject.setBackColor(alpha + "," + red + "," + green + "," + blue);
			backColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
		} else {
			viewObject.setTextColor(alpha + "," + red + "," + green + "," + blue);
			textColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
		}
	}
	
	@Override
	protected final void fillForm() {
		// Fill the form with stored values
		Log.v("TeslaModbusSCADA", tag7 + "FillForm");

		super.fillForm();
		
		// If we are dealing with a new object, fill in default values
		if (viewObject.getId() == 0) {
			widthEdit.setText("80");
		    heightEdit.setText("80");
		    // Defaults go on the object so the color buttons below and ColorDialog have a string
		    // to read.
		    viewObject.setBackColor("255,255,255,0");
		    viewObject.setTextColor("255,0,0,0");
		    
		    actionSpinner.setSelection(0);
		    typeSpinner.setSelection(0);
		    labelEdit.setText("!");
		} else {
		    widthEdit.setText(Long.toString(viewObject.getWidth()));
		    heightEdit.setText(Long.toString(viewObject.getHeight()));
		    
		    // The parameter is text. A non-numeric value falls back to the first action instead of
		    // failing the form.
		    try {
				actionSpinner.setSelection(Integer.parseInt(viewObject.getParameter()));
			} catch (NumberFormatException nFE) {
				Log.e("TeslaModbusSCADA", tag7 + nFE.toString());
				actionSpinner.setSelection(0);
			}
			
			// The option is a long and is cast back to the spinner position it was saved from.
			typeSpinner.setSelection((int)viewObject.getOption());    	  
			
		    labelEdit.setText(viewObject.getLabel());
		}
	    
	    backColorButton.setBackgroundColor(ColorUtils.parseArgb(viewObject.getBackColor()));
	    textColorButton.setBackgroundColor(ColorUtils.parseArgb(viewObject.getTextColor()));
	}
	
	@Override
	protected final void fillObject() {
		// Copy the form values into the object, limiting the size to 1000
		Log.v("TeslaModbusSCADA", tag7 + "FillObject");

		super.fillObject();
		
		// An empty field falls back to 80. Only values above 1000 are clamped, so 1200 becomes
		// 1000.
		if (widthEdit.getText().toString().equals(""))
			viewObject.setWidth(80L);
		else
			viewObject.setWidth(Integer.parseInt(widthEdit.getText().toString()));
		
		if (viewObject.getWidth() > 1000L)
			viewObject.setWidth(1000L); 
		
		if (heightEdit.getText().toString().equals(""))
			viewObject.setHeight(80L);
		else
			viewObject.setHeight(Integer.parseInt(heightEdit.getText().toString()));
		
		if (viewObject.getHeight() > 1000L)
			viewObject.setHeight(1000L); 
		
		
		// Stored as a string index, so the third action gives "2", which fillForm parses back.
		viewObject.setParameter(Integer.toString(actionSpinner.getSelectedItemPosition()));
		
		viewObject.setLabel(labelEdit.getText().toString());
		
		viewObject.setOption(typeSpinner.getSelectedItemPosition());	
	}

	@Override
	public void onClick(View view) {
		// Handle all the click events
		super.onClick(view);
		
		// Open the color dialog for the clicked color button
		if (view == findViewById(R.id.backcolor)) {
			ColorDialog colorDialog = new ColorDialog(this, this, viewObject.getBackColor());
	        colorDialog.show();
	        backColorSelected = true;
	    }
		
		if (view == findViewById(R.id.textcolor)) {
			ColorDialog colorDialog = new ColorDialog(this, this, viewObject.getTextColor());
	        colorDialog.show();
	        backColorSelected = false;
	    }
	}
}
