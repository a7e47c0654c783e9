/*
 * Lets the user edit a light button: an action and a type chosen from fixed resource lists, an on
 * color, an off color and a size. initViews binds the widgets and sets objectType to 5 after
 * super.initViews(). fillForm loads the object or, for id 0, writes defaults, and fillObject
 * copies the widgets back. The on color lives in the object's fore color and the off color in its
 * back color, and selectingOffColor tells onColorChanged which of the two the open ColorDialog is
 * editing.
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

/*
 * User setting of a Light button object.
 */
public class LightButtonSettings extends ObjectTagSettings {

	Spinner actionSpinner;
	Spinner typeSpinner;
	Button colorOnButton;
	Button colorOffButton;
	EditText widthEdit;
	EditText heightEdit;
	
	/**
	 * True after the off-color button opened the dialog. False, which is also the start value,
	 * sends the picked color to the on color.
	 */
	boolean selectingOffColor;
	
	private final String logPrefix = "LightButtonsSettings:";
	
    @Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA", logPrefix + "Init");
		setContentView(R.layout.lightbutton_settings);		
		super.initViews();		

        objectType = 5L;

        actionSpinner = (Spinner) findViewById(R.id.spinner_action);
        ArrayAdapter<CharSequence> actionAdapter = ArrayAdapter.createFromResource(this,R.array.ButtonAction, android.R.layout.simple_spinner_item);
        actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(actionAdapter);
        
        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this,R.array.LightButtonType, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);       
        
        colorOnButton = (Button) findViewById(R.id.coloron);
        colorOffButton = (Button) findViewById(R.id.coloroff);
        
        widthEdit = (EditText) findViewById(R.id.viewwidth);
        heightEdit = (EditText) findViewById(R.id.viewheight);
        
        colorOnButton.setOnClickListener(this);
        colorOffButton.setOnClickListener(this);
    }
    
    /**
     * Called when user sets a color in the color dialog.
     */
    @Override
    public final void onColorChanged(final int a, final int r, final int g, final int b) {
    	if (selectingOffColor) {
        	// The off color is stored in the back color as a,r,g,b text, e.g. 255,0,0,255, and the
        	// off button is repainted to match.
        	scadaObject.setBackColor(a + "," + r + "," + g + "," + b);
        	colorOffButton.setBackgroundColor(Color.argb(a, r, g, b));
    	}
    	else {
        	scadaObject.setForeColor(a + "," + r + "," + g + "," + b);
        	colorOnButton.setBackgroundColor(Color.argb(a, r, g, b));    	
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
			// Default values for a simple switch
	    	widthEdit.setText("120");
	    	heightEdit.setText("60");
	    	actionSpinner.setSelection(0);
			// These defaults give both states the same color until the user picks different ones.
			scadaObject.setBackColor("255,0,0,255");
			scadaObject.setForeColor("255,0,0,255");
    	}
    	else {
    		// Other cases
	    	try {
	    		// A stored action that is not a number is logged and replaced by the first entry,
	    		// so the form still opens.
	    		actionSpinner.setSelection(Integer.parseInt(scadaObject.getAction()));
	    	}
	    	catch(NumberFormatException e)
	    	{
	    		Log.e("TeslaModbusSCADA", logPrefix + e.toString());
	    		actionSpinner.setSelection(0);
	    	}
	    	typeSpinner.setSelection((int) scadaObject.getType());
			widthEdit.setText(Long.toString(scadaObject.getWidth()));
			heightEdit.setText(Long.toString(scadaObject.getHeight()));
    	}
       	// The on button shows the fore color and the off button the back color, the same pairing
       	// that onColorChanged uses.
       	colorOnButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
    	colorOffButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
    }

	/**
     * Fill the object based in the form controls.
     */
    @Override
	protected final void fillObject() {
       	Log.v("TeslaModbusSCADA", logPrefix + "FillObject");
       	super.fillObject();
    	scadaObject.setAction(Integer.toString(actionSpinner.getSelectedItemPosition()));
        // An empty field falls back to 80, not the 120 by 60 that fillForm proposes. Values above
        // 1000 are cut to 1000.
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
    	scadaObject.setType(typeSpinner.getSelectedItemPosition());
    }
    
    @Override
    public void onClick(final View v) {
    	ColorDialog dialog;
    	super.onClick(v);
    	// Views are matched by identity against the layout's buttons. The flag is set after show()
    	// because the dialog answers later, through onColorChanged.
    	if (v == findViewById(R.id.coloroff)) {
    		dialog = new ColorDialog(this, this, scadaObject.getBackColor());
    		dialog.show();
    		selectingOffColor =  true;
    	}  	
    	if (v == findViewById(R.id.coloron)) {
    		dialog = new ColorDialog(this, this, scadaObject.getForeColor());
    		dialog.show();
    		selectingOffColor =  false;
    	}     	
	}

}
