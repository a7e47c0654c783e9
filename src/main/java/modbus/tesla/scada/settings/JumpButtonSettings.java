/*
 * Lets the user edit a jump button: its label, the general screen it leads to, a jump type, two
 * colors and a size. initViews binds the widgets and fills the target spinner from the screens
 * returned by ScreenHelper.getAllGeneral. fillForm then copies the stored object into the widgets,
 * or writes defaults for an object with id 0, and fillObject copies the widget values back. Each
 * color button opens a ColorDialog, and selectingBackColor records which button opened it so
 * onColorChanged writes the picked color to the right field.
 */
package modbus.tesla.scada.settings;

import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import modbus.tesla.provider.ScreenHelper;
import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

/*
 * User setting of a Jump button object.
 */
public class JumpButtonSettings extends ObjectSettings {

	EditText buttonText;
	Spinner actionSpinner;
	Spinner typeSpinner;
	Button backColorButton;
	Button textColorButton;
	EditText widthEdit;
	EditText heightEdit;
	
	/**
	 * Set by onClick while the dialog is open. True sends the next picked color to the back color;
	 * false, the start value, sends it to the text color.
	 */
	boolean selectingBackColor;
	
	private final String logPrefix = "JumpButtonSettings:";
	
    @Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA", logPrefix + "Init");
		// The layout has to be in place before any findViewById call below, so it is set first.
		setContentView(R.layout.jump_button_settings);
		
		super.initViews();		
        
		buttonText = (EditText) findViewById(R.id.button_text);
        
        actionSpinner = (Spinner) findViewById(R.id.spinner_action);
        ArrayAdapter<String> actionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(actionAdapter);
        // Each row's name column becomes one spinner entry, in cursor order. The stored action is
        // a position in this list, so entry order decides which screen a saved index means. An
        // empty result leaves the spinner with no entries.
        final Cursor myCursor = ScreenHelper.getAllGeneral(this);
        myCursor.moveToFirst();
        while (myCursor.isAfterLast()==false) {
        	actionAdapter.add(myCursor.getString(myCursor.getColumnIndex("name")));
        	myCursor.moveToNext();
        }     
           
        myCursor.close();
        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this,R.array.JumpType, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        backColorButton = (Button) findViewById(R.id.selectbackcolor);
        textColorButton = (Button) findViewById(R.id.selecttextcolor);
        
        widthEdit = (EditText) findViewById(R.id.viewwidth);
        heightEdit = (EditText) findViewById(R.id.viewheight);

        backColorButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
    }
    
    /**
     * Called when user sets a color in the color dialog.
     */
    @Override
    public final void onColorChanged(final int a, final int r, final int g, final int b) {
    	if (selectingBackColor) {
        	// Colors are kept as comma-separated alpha,red,green,blue text, e.g. 255,200,200,200
        	// for the default back color. The button is repainted with the same color so the user
        	// sees the choice.
        	scadaObject.setBackColor(a + "," + r + "," + g + "," + b);
        	backColorButton.setBackgroundColor(Color.argb(a, r, g, b));
    	}
    	else {
        	scadaObject.setForeColor(a + "," + r + "," + g + "," + b);
        	textColorButton.setBackgroundColor(Color.argb(a, r, g, b));    	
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
			// Default values for a simple jump button
	    	widthEdit.setText("80");
	    	heightEdit.setText("80");
	    	buttonText.setText("Screen");
	    	actionSpinner.setSelection(0);
	    	typeSpinner.setSelection(0);
			scadaObject.setBackColor("255,200,200,200");
			scadaObject.setForeColor("255,255,0,0");
		}
		else {
			// Other cases
	       	buttonText.setText(scadaObject.getName());
	    	// The action text is parsed as the spinner position that fillObject wrote, e.g. "2"
	    	// selects the third screen.
	    	actionSpinner.setSelection(Integer.parseInt(scadaObject.getAction()));
	    	typeSpinner.setSelection((int) scadaObject.getType());
	    	widthEdit.setText(Long.toString(scadaObject.getWidth()));
	    	heightEdit.setText(Long.toString(scadaObject.getHeight()));
		}
		// Runs after both branches, so the buttons show either the defaults just set or the stored
		// colors.
		backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
		textColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
    }

	/**
     * Fill the object based in the form controls.
     */
    @Override
	protected final void fillObject() {
		Log.v("TeslaModbusSCADA", logPrefix + "FillObject");
		super.fillObject();
       	scadaObject.setName(buttonText.getText().toString());
		// Only positions are saved here: the action as decimal text and the type as a number.
		scadaObject.setAction(Integer.toString(actionSpinner.getSelectedItemPosition()));
    	scadaObject.setType(typeSpinner.getSelectedItemPosition());	
    	// An empty field falls back to 80, and any value above 1000 is cut to 1000, e.g. 1500
    	// becomes 1000.
    	if (widthEdit.getText().toString().equals("")) {
        	scadaObject.setWidth(80L);
        }
        else {
        	scadaObject.setWidth(Long.parseLong(widthEdit.getText().toString()));	
        }
        if (scadaObject.getWidth() > 1000L) {
        	scadaObject.setWidth(1000L);
        }
        if (heightEdit.getText().toString().equals("")) {
        	scadaObject.setHeight(80L);	
        }
        else {
        	scadaObject.setHeight(Long.parseLong(heightEdit.getText().toString()));
        }
        if (scadaObject.getHeight() > 1000L) {
        	scadaObject.setHeight(1000L);
        }
    }
    
    @Override
    public void onClick(final View v) {
    	ColorDialog dialog;
    	super.onClick(v);
    	if (v == findViewById(R.id.selectbackcolor)) {
    		dialog = new ColorDialog(this, this, scadaObject.getBackColor());
    		dialog.show();
    		// Dialog.show() returns at once, so the flag is already set when the user picks a
    		// color and onColorChanged reads it.
    		selectingBackColor =  true;
    	}  	
    	if (v == findViewById(R.id.selecttextcolor)) {
    		dialog = new ColorDialog(this, this, scadaObject.getForeColor());
    		dialog.show();
    		selectingBackColor =  false;
    	}     	
	}

}
