/*
 * Lets the user edit a line: on and off colors, a size, a line type and a rotation angle. The
 * object's fields are reused: the type spinner's position is stored in the action text, and the
 * angle spinner's position in the numeric type. fillForm loads these, or defaults for id 0, and
 * records the loaded angle in selectedAngle. From then on, onItemSelected swaps the width and
 * height fields whenever the angle moves by a quarter turn. Color picks flow from onClick through
 * ColorDialog to onColorChanged, with selectingOnColor choosing the fore (on) or back (off) color.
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
 * User setting of a Line object.
 */
public class LineSettings extends ObjectTagSettings implements AdapterView.OnItemSelectedListener {

	Button colorOnButton;
	Button colorOffButton;
	EditText widthEdit;
	EditText heightEdit;
	Spinner typeSpinner;
	Spinner angleSpinner;
	
	boolean selectingOnColor;
	
	/**
	 * The angle spinner position last seen, kept to measure how far the next selection moves.
	 */
	int selectedAngle;

	private final String logPrefix = "LineSettings:";
	
    @Override
	protected final void initViews() {
    	Log.v("TeslaModbusSCADA", logPrefix + "Init");
		setContentView(R.layout.line_settings);
		
		super.initViews();		
		
		objectType = 7L;
        
        colorOnButton = (Button) findViewById(R.id.coloron);
        colorOffButton = (Button) findViewById(R.id.coloroff);
        
        widthEdit = (EditText) findViewById(R.id.viewwidth);
        heightEdit = (EditText) findViewById(R.id.viewheight);
        
        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this,R.array.LineType, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        angleSpinner = (Spinner) findViewById(R.id.spinner_angle);
        ArrayAdapter<CharSequence> angleAdapter = ArrayAdapter.createFromResource(this,R.array.RotationAngle, android.R.layout.simple_spinner_item);
        angleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        angleSpinner.setAdapter(angleAdapter);
                
        colorOnButton.setOnClickListener(this);
        colorOffButton.setOnClickListener(this); 
        // The angle spinner reports its changes to onItemSelected, which may swap the size fields.
        angleSpinner.setOnItemSelectedListener(this);
        
    }
    
    /**
     * Called when user sets a color in the color dialog.
     */
    @Override
    public final void onColorChanged(final int a, final int r, final int g, final int b) {
    	if (selectingOnColor) {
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
		if (scadaObject.getId() == 0L) {
			// Default values for a simple line
	    	widthEdit.setText("80");
	    	heightEdit.setText("40");
			scadaObject.setBackColor("255,130,130,130");
			scadaObject.setForeColor("255,0,255,0");
			typeSpinner.setSelection(0);
			angleSpinner.setSelection(0);
		}
		else {
			// Other cases
	    	widthEdit.setText(Long.toString(scadaObject.getWidth()));
	    	heightEdit.setText(Long.toString(scadaObject.getHeight()));
	    	try {
	    		// The line type is read from the action text. A non-numeric value is logged and
	    		// falls back to the first type.
	    		typeSpinner.setSelection(Integer.parseInt(scadaObject.getAction()));
	    	}
	    	catch(NumberFormatException e)
	    	{
	    		Log.e("TeslaModbusSCADA", logPrefix + e.toString());
	    		typeSpinner.setSelection(0);
	    	}
	    	try {
	    		// The angle position is read from the numeric type field. Any failure while
	    		// selecting falls back to position 0.
	    		angleSpinner.setSelection((int) scadaObject.getType());
	    	}
	    	catch(Exception ex) {
	    		Log.e("TeslaModbusSCADA", logPrefix + ex.toString());
	    		angleSpinner.setSelection(0);
	    	}
		}
       	colorOffButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
    	colorOnButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));    	
    	// Taken after the selection is set, so a selection callback for the loaded angle finds a
    	// difference of 0 and leaves the size as loaded.
    	selectedAngle = angleSpinner.getSelectedItemPosition();
    }

	/**
     * Fill the object based in the form controls.
     */
    @Override
	protected final void fillObject() {
       	Log.v("TeslaModbusSCADA", logPrefix + "FillObject");
       	super.fillObject();
        // An empty width or height means 80, and anything above 1000 is capped. A blank height
        // therefore saves 80, not the 40 that fillForm proposes.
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
        // Stored crosswise to match fillForm: the type position goes into the action and the angle
        // position into the type.
        scadaObject.setAction(Integer.toString(typeSpinner.getSelectedItemPosition()));
        scadaObject.setType(angleSpinner.getSelectedItemPosition());
    }
    
    @Override
    public void onClick(final View v) {
    	ColorDialog dialog;
    	super.onClick(v);
    	if (v == findViewById(R.id.coloron)) {
    		dialog = new ColorDialog(this, this, scadaObject.getForeColor());
    		dialog.show();
    		selectingOnColor =  true;
    	}   	
    	if (v == findViewById(R.id.coloroff)) {
    		dialog = new ColorDialog(this, this, scadaObject.getBackColor());
    		dialog.show();
    		selectingOnColor =  false;
    	}     	
    }

	@Override
	public void onItemSelected(AdapterView parent, View selectedItemView,
			int angle, long id) {
		// Positions are steps of 90 degrees, so a distance of 1 or 3 is a quarter turn and a
		// distance of 2 is a half turn. For example, 0 to 1 or 3 to 0 swaps width and height,
		// while 0 to 2 keeps them.
		int diff = Math.abs(selectedAngle - angle);
        if ((diff == 1) || (diff == 3)) {
        	// Flip the rect shape, when angle change in increments of 90.
	        String width = widthEdit.getText().toString();
	        String height = heightEdit.getText().toString();
	        widthEdit.setText(height);
	        heightEdit.setText(width);        	
        }
        // Stored after any swap, so the next move is measured from this angle.
        selectedAngle = angle;
		
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// Not used		
	}

}
