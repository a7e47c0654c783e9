/*
 * Lets the user edit a single light or a light stack: on and off colors, a size, an action and,
 * for a single light only, a type. fillForm tells the two apart by the object's timeout, sets the
 * title and hides the type controls for a stack, then loads the stored values or, for id 0,
 * defaults. fillObject copies the widgets back. The color buttons open a ColorDialog, and
 * onColorChanged uses selectingOnColor to route the choice: the on color is kept as the fore color
 * and the off color as the back color, both as a,r,g,b text.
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
 * User setting of a Light/LED or a Light Stack object.
 */
public class LightSettings extends ObjectTagSettings {

	TextView titleText;
	Button colorOnButton;
	Button colorOffButton;
	EditText widthEdit;
	EditText heightEdit;
	Spinner typeSpinner;
	Spinner actionSpinner;
	TextView typeLabel;
	
	/**
	 * True when the on-color button opened the dialog. False, the start value, routes the pick to
	 * the off color.
	 */
	boolean selectingOnColor;
	
	private final String logPrefix = "LightSettings:";
	
    @Override
	protected final void initViews() {
    	Log.v("TeslaModbusSCADA", logPrefix + "Init");
		setContentView(R.layout.light_settings);
		super.initViews();		

		objectType = 7L;
        
		titleText = (TextView) findViewById(R.id.title_text);
    	typeLabel = (TextView) findViewById(R.id.spinner_type_text);
        colorOnButton = (Button) findViewById(R.id.coloron);
        colorOffButton = (Button) findViewById(R.id.coloroff);
        widthEdit = (EditText) findViewById(R.id.viewwidth);
        heightEdit = (EditText) findViewById(R.id.viewheight);
        typeSpinner = (Spinner) findViewById(R.id.spinner_type);

       	ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this, R.array.LightType, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

      actionSpinner = (Spinner) findViewById(R.id.spinner_action);
      ArrayAdapter<CharSequence> actionAdapter = ArrayAdapter.createFromResource(this,R.array.ButtonAction, android.R.layout.simple_spinner_item);
      actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      actionSpinner.setAdapter(actionAdapter);

        colorOnButton.setOnClickListener(this);
        colorOffButton.setOnClickListener(this);
    }
    
    /**
     * Called when user sets a color in the color dialog.
     */
    @Override
    public final void onColorChanged(final int a, final int r, final int g, final int b) {
    	if (selectingOnColor) {
    		// A pick of 255,0,255,0, for example, is stored as that text, which is also the
    		// default on color, and painted on the on button.
    		scadaObject.setForeColor(a + "," + r + "," + g + "," + b);
    		colorOnButton.setBackgroundColor(Color.argb(a, r, g, b));
    	}
    	else {
    		scadaObject.setBackColor(a + "," + r + "," + g + "," + b);
    		colorOffButton.setBackgroundColor(Color.argb(a, r, g, b));	
    	}
    }
    
    /**
     * Fill the form controls with object data
     */
    @Override
	protected final void fillForm() {
    	Log.v("TeslaModbusSCADA", logPrefix + "FillForm");
		super.fillForm();
		
    	// Only a timeout of exactly 17 is shown as a single light. Every other value, 0 included,
    	// gets the stack title and hides the type row.
    	if (scadaObject.getTimeout() == 17L) {
    		titleText.setText(getString(R.string.light_settings_title));
    	}
    	else {
    		titleText.setText(getString(R.string.lightstack_settings_title));
    		// A light stack has no type selection.
    		typeLabel.setVisibility(View.GONE);
    		typeSpinner.setVisibility(View.GONE);
    	}
    	
		if (scadaObject.getId() == 0L) {
			// Default values for a simple LED
	    	widthEdit.setText("80");
	    	heightEdit.setText("80");
			scadaObject.setBackColor("255,130,130,130");
			scadaObject.setForeColor("255,0,255,0");
	    	actionSpinner.setSelection(0);
			// The type spinner is set even when it is hidden, and fillObject still saves its
			// position.
			typeSpinner.setSelection(0);
		}
		else {
			// Other cases
	    	widthEdit.setText(Long.toString(scadaObject.getWidth()));
	    	heightEdit.setText(Long.toString(scadaObject.getHeight()));
			typeSpinner.setSelection((int) scadaObject.getType());
	    	try {
	    		// A non-numeric stored action is logged and falls back to the first entry, so the
	    		// form still opens.
	    		actionSpinner.setSelection(Integer.parseInt(scadaObject.getAction()));
	    	}
	    	catch(NumberFormatException e)
	    	{
	    		Log.e("TeslaModbusSCADA", logPrefix + e.toString());
	    		actionSpinner.setSelection(0);
	    	}
		}
    	// Painted after both branches, so defaults and stored colors are shown the same way.
    	colorOffButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
    	colorOnButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));    	
    }

	/**
     * Fill the object based in the form controls.
     */
    @Override
	protected final void fillObject() {
       	Log.v("TeslaModbusSCADA", logPrefix + "FillObject");
       	super.fillObject();
        // A blank field means 80, and anything above 1000 is capped, e.g. 2000 becomes 1000. The
        // text is parsed with Integer.parseInt before it is stored as a width.
        if (widthEdit.getText().toString().equals("")) {
        	scadaObject.setWidth(80L);
        }
        else {
        	scadaObject.setWidth(Integer.parseInt(widthEdit.getText().toString()));	
        }
        if (scadaObject.getWidth() > 1000L) {
        	scadaObject.setWidth(1000L);
        }
        if (heightEdit.getText().toString().equals("")) {
        	scadaObject.setHeight(80L);	
        }
        else {
            scadaObject.setHeight(Integer.parseInt(heightEdit.getText().toString()));
        }
        if (scadaObject.getHeight() > 1000L) {
            scadaObject.setHeight(1000L);
        }
        scadaObject.setAction(Integer.toString(actionSpinner.getSelectedItemPosition()));
        scadaObject.setType(typeSpinner.getSelectedItemPosition());	
    }
    
    @Override
    public void onClick(final View v) {
    	ColorDialog dialog;
    	super.onClick(v);
    	if (v == findViewById(R.id.coloron)) {
    		dialog = new ColorDialog(this, this, scadaObject.getForeColor());
    		dialog.show();
    		// Set after show(), which returns before the user chooses, so the flag is ready when
    		// onColorChanged runs.
    		selectingOnColor =  true;
    	}   	
    	if (v == findViewById(R.id.coloroff)) {
    		dialog = new ColorDialog(this, this, scadaObject.getBackColor());
    		dialog.show();
    		selectingOnColor =  false;
    	}     	
    }

}
