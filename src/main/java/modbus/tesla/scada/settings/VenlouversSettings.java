/*
 * Edits a louvers object with the same type code, 7, and the same fields as the valve screen, but
 * with a narrower default view. fillForm sets defaults for a new object (id 0), a 20 by 80 view
 * with a grey off color (colorA) and a green on color (colorB), or it loads the saved values.
 * fillObject writes the form back with each side capped at 1000. The angle listener swaps the
 * width and height fields whenever the position moves by 1 or 3, measured from lastAngleIndex.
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
import android.widget.TextView;

import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class VenlouversSettings extends ObjectTagSettings implements AdapterView.OnItemSelectedListener{

	private final String logTag = "VenlouversSettings:";
	TextView titleText;
	Spinner actionSpinner;
	Spinner angleSpinner;
	EditText viewWidthEdit;
	EditText viewHeightEdit;
	Button colorOnButton;
	Button colorOffButton;
	/**
	 * Chooses whether the next color from the dialog goes to colorB (on) or colorA (off).
	 */
	boolean colorOnSelected;
	/**
	 * The previous angle position, used by onItemSelected to measure each move.
	 */
	int lastAngleIndex;
	
    @Override
    protected final void initViews ()
    {
    	Log.v("TeslaModbusSCADA",logTag+"Init");
        setContentView(R.layout.venlouvers_settings);
        super.initViews();
        
        this.objectType = 7L;
        this.titleText = (TextView)this.findViewById(R.id.title_text);
        this.colorOnButton = (Button)this.findViewById(R.id.coloron); 
        this.colorOffButton = (Button)this.findViewById(R.id.coloroff);  
        this.viewWidthEdit = (EditText)this.findViewById(R.id.viewwidth);       
        this.viewHeightEdit = (EditText)this.findViewById(R.id.viewheight);  
        this.actionSpinner = (Spinner)this.findViewById(R.id.spinner_action);
        ArrayAdapter<CharSequence> actionAdapter = ArrayAdapter.createFromResource(this, R.array.ButtonAction, android.R.layout.simple_spinner_item);
        actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(actionAdapter);
        
        this.angleSpinner = (Spinner)this.findViewById(R.id.spinner_angle);
        ArrayAdapter<CharSequence> angleAdapter = ArrayAdapter.createFromResource(this, R.array.RotationAngle, android.R.layout.simple_spinner_item);
        angleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        angleSpinner.setAdapter(angleAdapter);
        
        this.colorOnButton.setOnClickListener(this);       
        this.colorOffButton.setOnClickListener(this);   
        angleSpinner.setOnItemSelectedListener(this);
    }    
    
   	@Override
   	public final void onColorChanged(int color, int red, int green, int blue)
   	{
   		if(colorOnSelected)
   		{
		// The stored string is "alpha,red,green,blue", the same format the defaults use.
		scadaObject.setColorB(color + "," + red + "," + green + "," + blue);	
		colorOnButton.setBackgroundColor(Color.argb(color, red, green, blue));  
   		}
   		else
   		{
		scadaObject.setColorA(color + "," + red + "," + green + "," + blue);	
		colorOffButton.setBackgroundColor(Color.argb(color, red, green, blue));  
   		}
   	}
   	
    /**
     * Fills the form fields. An object id of zero means a new record, so some fields
     * are initialized with defaults; otherwise the fields are filled from the database.
     */
    @Override
    protected final void fillForm ()
    {
    	Log.v("TeslaModbusSCADA",logTag+"FillForm");
    	super.fillForm();    	
		if(scadaObject.getId() == 0)
		{
			// A new object is 20 wide and 80 high, unlike the 80 that fillObject substitutes for
			// an empty width.
			viewWidthEdit.setText("20");
			viewHeightEdit.setText("80");
			scadaObject.setColorA("255,130,130,130");
			scadaObject.setColorB("255,0,255,0");
    		actionSpinner.setSelection(0);
    		angleSpinner.setSelection(0);
		}
		else
		{
			viewWidthEdit.setText(Long.toString(scadaObject.getViewWidth()));
			viewHeightEdit.setText(Long.toString(scadaObject.getViewHeight()));
			try {
				// A param that is not a number logs and falls back to action position 0.
				actionSpinner.setSelection(Integer.parseInt(scadaObject.getParam()));
 			} catch (NumberFormatException ex) {
 				Log.e("TeslaModbusSCADA",logTag+ex.toString());
 				actionSpinner.setSelection(0);
			}
			try {
				angleSpinner.setSelection((int)scadaObject.getAngle());
			} catch (Exception ex) {
				Log.e("TeslaModbusSCADA",logTag+ex.toString());
				angleSpinner.setSelection(0);
			}
		}	
		colorOffButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getColorA()));
		colorOnButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getColorB()));
		// Starting from the restored position means a callback for that same position swaps
		// nothing.
		lastAngleIndex = angleSpinner.getSelectedItemPosition();
    }
    
    @Override
    protected final void fillObject()
    {
    	Log.v("TeslaModbusSCADA",logTag+"FillObject");
    	super.fillObject();
    	// An empty field gives 80, and values over 1000 are capped, so 2000 becomes 1000. The
    	// height follows the same rule.
    	if(viewWidthEdit.getText().toString().equals(""))
		{
    		scadaObject.setViewWidth(80);
		}
		else
		{
			scadaObject.setViewWidth(Integer.parseInt(viewWidthEdit.getText().toString()));
		}   
    	if(scadaObject.getViewWidth() > 1000)
    		scadaObject.setViewWidth(1000);
    	if(viewHeightEdit.getText().toString().equals(""))
		{
    		scadaObject.setViewHeight(80);
		}
		else
		{
			scadaObject.setViewHeight(Integer.parseInt(viewHeightEdit.getText().toString()));
		}   
    	if(scadaObject.getViewHeight() > 1000)
    		scadaObject.setViewHeight(1000);
    	// The action is saved as its position string and the angle as its position.
    	scadaObject.setParam(Integer.toString(actionSpinner.getSelectedItemPosition()));
    	scadaObject.setAngle(angleSpinner.getSelectedItemPosition());
    }

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view == findViewById(R.id.coloron))
		{
			ColorDialog selectColorDialog = new ColorDialog(this, this,scadaObject.getColorB());
			selectColorDialog.show();
			colorOnSelected = true;
		}
		if(view == findViewById(R.id.coloroff))
		{
			ColorDialog selectColorDialog = new ColorDialog(this, this,scadaObject.getColorA());
			selectColorDialog.show();
			colorOnSelected = false;
		}
	}

	@Override
	public void onItemSelected(AdapterView arg0, View arg1, int position, long id) {
		// For example, going from 3 back to 0 is a change of 3, so the fields swap. Going from 1
		// to 3 is a change of 2, so they stay.
		int change = lastAngleIndex - position;
		change = Math.abs(change);
		// a quarter turn swaps width and height
		if(change == 1 || change == 3)
		{
			String width = viewWidthEdit.getText().toString();
			String height = viewHeightEdit.getText().toString();
			viewWidthEdit.setText(height);
			viewHeightEdit.setText(width);
		}
		// Recording the position here keeps the next comparison relative to the current layout.
		lastAngleIndex = position;
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
	}

}
