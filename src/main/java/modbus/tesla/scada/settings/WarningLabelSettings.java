/*
 * Settings form for a warning label view, object type 7. It stores width and height, capped at
 * 1000, and the label text in the name field. The selected action index is stored as a string in
 * the parameter, and the type spinner index in the type. Back and text colors are chosen through
 * ColorDialog, with backColorSelected telling onColorChanged which color a result belongs to.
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
 * Settings form for a warning label view. The action spinner index is kept in the parameter string
 * and the label type index in the type.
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
	
	
	boolean backColorSelected;

	@Override
	protected final void initViews(){
		// Init Views
		Log.v("TeslaModbusSCADA", tag7 + "Init");
		
		// The layout is set first so that the lookups below resolve against it.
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

   	 	// The action choices come from the ButtonAction array. Only the position is saved, so
   	 	// reordering that array changes the meaning of stored objects.
   	 	ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                this, R.array.ButtonAction, android.R.layout.simple_spinner_item);
		
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		actionSpinner.setAdapter(spinnerAdapter);
		
		// The label types come from the LabelType array, and the chosen position is saved as the
		// object's type.
		ArrayAdapter<CharSequence> digitalSpinnerAdapter = ArrayAdapter.createFromResource(
                this, R.array.LabelType, android.R.layout.simple_spinner_item);
		
		digitalSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		typeSpinner.setAdapter(digitalSpinnerAdapter);   	 	
   	 	
   	 	backColorButton.setOnClickListener(this);
   	 	textColorButton.setOnClickListener(this);

	}

	@Override
	public final void onColorChanged(int alpha, int red, int green, int blue){
		// The color is stored as alpha,red,green,blue, the order ColorDialog parses, and the
		// button is tinted straight away.
		if (backColorSelected) {
			scadaObject.setBackColor(alpha + "," + red + "," + green + "," + blue);
			backColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
		} else {
			scadaObject.setTextColor(alpha + "," + red + "," + green + "," + blue);
			textColorButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
		}
	}
	
	@Override
	protected final void fillForm() {
		// Fill the form with stored values
		Log.v("TeslaModbusSCADA", tag7 + "FillForm");

		super.fillForm();
		
		// If we are dealing with a new object, fill in default values
		if (scadaObject.getId() == 0) {
			// A new object (id 0) starts at 80 by 80 with an opaque back color (alpha 255), the
			// first action and type, and the text "!".
			widthEdit.setText("80");
		    heightEdit.setText("80");
		    scadaObject.setBackColor("255,255,255,0");
		    scadaObject.setTextColor("255,0,0,0");
		    
		    actionSpinner.setSelection(0);
		    typeSpinner.setSelection(0);
		    labelEdit.setText("!");
		} else {
		    widthEdit.setText(Long.toString(scadaObject.getWidth()));
		    heightEdit.setText(Long.toString(scadaObject.getHeight()));
		    
		    try {
				// A parameter that is not a number, such as an empty string, is logged and falls
				// back to the first action.
				actionSpinner.setSelection(Integer.parseInt(scadaObject.getParameter()));
			} catch (NumberFormatException nFE) {
				Log.e("TeslaModbusSCADA", tag7 + nFE.toString());
				actionSpinner.setSelection(0);
			}
			
			// The type (size column) is a long and is cast back to the spinner position it was saved from.
			typeSpinner.setSelection((int)scadaObject.getType());    	  
			
		    // The label text is read from the name, matching where fillObject writes it.
		    labelEdit.setText(scadaObject.getName());
		}
	    
	    // Both branches leave colors on the object, so the buttons are always tinted from it.
	    backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
	    textColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getTextColor()));
	}
	
	@Override
	protected final void fillObject() {
		// Copy the form values into the object, limiting the size to 1000
		Log.v("TeslaModbusSCADA", tag7 + "FillObject");

		super.fillObject();
		
		// An empty field falls back to 80. Values over 1000 are capped, so "2000" is stored as
		// 1000.
		if (widthEdit.getText().toString().equals(""))
			scadaObject.setWidth(80L);
		else
			scadaObject.setWidth(Integer.parseInt(widthEdit.getText().toString()));
		
		if (scadaObject.getWidth() > 1000L)
			scadaObject.setWidth(1000L); 
		
		if (heightEdit.getText().toString().equals(""))
			scadaObject.setHeight(80L);
		else
			scadaObject.setHeight(Integer.parseInt(heightEdit.getText().toString()));
		
		if (scadaObject.getHeight() > 1000L)
			scadaObject.setHeight(1000L); 
		
		
		// The action index is stored as text, for example position 2 becomes "2"; fillForm parses
		// it back.
		scadaObject.setParameter(Integer.toString(actionSpinner.getSelectedItemPosition()));
		
		scadaObject.setName(labelEdit.getText().toString());
		
		// The spinner position is stored directly as the type, which fillForm casts back to an
		// int.
		scadaObject.setType(typeSpinner.getSelectedItemPosition());	
	}

	@Override
	public void onClick(View view) {
		// Handle all the click events
		super.onClick(view);
		
		// Open the color dialog for the clicked color button
		if (view == findViewById(R.id.backcolor)) {
			// The dialog starts from the stored back color, so cancelling leaves it as it was.
			ColorDialog colorDialog = new ColorDialog(this, this, scadaObject.getBackColor());
	        colorDialog.show();
	        // The flag is set before the user can press OK, because show() returns while the
	        // dialog is still open.
	        backColorSelected = true;
	    }
		
		if (view == findViewById(R.id.textcolor)) {
			ColorDialog colorDialog = new ColorDialog(this, this, scadaObject.getTextColor());
	        colorDialog.show();
	        backColorSelected = false;
	    }
	}
}
