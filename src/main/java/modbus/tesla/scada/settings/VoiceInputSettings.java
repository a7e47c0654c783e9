/*
 * Settings form for a voice input view, object type 4. It fills width, height, label and two
 * colors from the scadaObject, or defaults for a new one, and writes them back with sizes capped
 * at 1000. The two color buttons open a ColorDialog. backColorSelected records which button opened
 * it, so onColorChanged knows whether to store the back or the text color.
 */
package modbus.tesla.scada.settings;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class VoiceInputSettings extends ObjectTagScaledSettings {

	private final String tag6 = "VoiceInputSettings:";
	
	Button backColorButton;
	Button textColorButton;
	EditText widthEdit;
	EditText heightEdit;
	EditText labelEdit;
	
	boolean backColorSelected;

	@Override
	protected final void initViews(){
		// Init Views
		Log.v("TeslaModbusSCADA", tag6 + "Init");
		
		// The layout is set before any view lookups, because findViewById searches the current
		// content view.
		setContentView(R.layout.voiceinput_settings);
		
		super.initViews();
   	 	
   	 	// Object type of a voice input view
   	 	objectType = 4L;
   	 	
   	 	backColorButton = (Button) findViewById(R.id.selectbackcolor);
   	 	textColorButton = (Button) findViewById(R.id.selecttextcolor);	   	 	
   	 	widthEdit = (EditText) findViewById(R.id.viewwidth);
   	 	heightEdit = (EditText) findViewById(R.id.viewheight);
   	 	labelEdit = (EditText) findViewById(R.id.textlabel);
   	 	
   	 	// Clicks from both buttons arrive at onClick below, after the superclass has handled the
   	 	// click.
   	 	backColorButton.setOnClickListener(this);
   	 	textColorButton.setOnClickListener(this);
   	 	
   	 	// Hide Decimal Places
  	 	decimalPlacesLabel.setVisibility(View.GONE);
	    decimalPlaces.setVisibility(View.GONE);
	}

	@Override
	public final void onColorChanged(int alpha, int red, int green, int blue){
		// The string is written as alpha,red,green,blue, the order ColorDialog parses. The button
		// is tinted at once, so the change shows before the object is saved.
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
		Log.v("TeslaModbusSCADA", tag6 + "FillForm");

		super.fillForm();
		
		// If we are dealing with a new object, fill in default values
		if (scadaObject.getId() == 0) {
			widthEdit.setText("60");
		    heightEdit.setText("60");
		    labelEdit.setText("Value");
		    
		    // New objects get stored colors here, so the button tints below and any color dialog
		    // opened later have a string to parse.
		    scadaObject.setBackColor("255,200,200,200");
		    scadaObject.setTextColor("255,90,90,90");
		} else {
		    widthEdit.setText(Long.toString(scadaObject.getWidth()));
		    heightEdit.setText(Long.toString(scadaObject.getHeight()));
		    labelEdit.setText(scadaObject.getLabel());
		}
	    
	    // Both branches leave the colors on the object, so the buttons are always tinted from it.
	    backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
	    textColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getTextColor()));
	}
	
	@Override
	protected final void fillObject() {
		// Copy the form values into the object, limiting the size to 1000
		Log.v("TeslaModbusSCADA", tag6 + "FillObject");

		super.fillObject();
		
		// An empty field falls back to 60. Any larger value is capped, so "1500" is stored as
		// 1000.
		if (widthEdit.getText().toString().equals(""))
			scadaObject.setWidth(60L);
		else
			scadaObject.setWidth(Integer.parseInt(widthEdit.getText().toString()));
		
		if (scadaObject.getWidth() > 1000L)
			scadaObject.setWidth(1000L); 
		
		if (heightEdit.getText().toString().equals(""))
			scadaObject.setHeight(60L);
		else
			scadaObject.setHeight(Integer.parseInt(heightEdit.getText().toString()));
		
		if (scadaObject.getHeight() > 1000L)
			scadaObject.setHeight(1000L); 
			
	    scadaObject.setLabel(labelEdit.getText().toString());
	}

	@Override
	public void onClick(View view) {
		// Handle all the click events
		super.onClick(view);
		
		// Open the color dialog for the clicked color button
		if (view == findViewById(R.id.selectbackcolor)) {
			// The dialog starts from the currently stored color, so cancelling leaves it
			// unchanged.
			ColorDialog colorDialog = new ColorDialog(this, this, scadaObject.getBackColor());
	        colorDialog.show();
	        // The flag is set before the user can press OK, because show() returns while the
	        // dialog stays open.
	        backColorSelected = true;
	    }
		
		if (view == findViewById(R.id.selecttextcolor)) {
			ColorDialog colorDialog = new ColorDialog(this, this, scadaObject.getTextColor());
	        colorDialog.show();
	        backColorSelected = false;
	    }
	}
}
