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
 * Activity that allows the user to associate a data pointer with a specific
 * pipe on the SCADA screen and class extends ObjectTagSettings and implements OnItemSelectedListener .
 */
public class PipeSettings extends ObjectTagSettings implements AdapterView.OnItemSelectedListener {
	private final String logTag25 = "PipeSettings:";
	
    /** Button used to set the ON color. */
    Button colorOnButton;
    /** Button used to set the OFF color. */
    Button colorOffButton;
    /** Width and height of the pipe view. */
    EditText viewWidth, viewHeight;


    /** Selectors for the pipe type and its rotation angle. */
    Spinner typeSpinner,  angleSpinner;
    /**
     * Tells onColorChanged which color the dialog result belongs to. It is set by the button that
     * opened the dialog.
     */
    boolean colorOnSelected;
    /**
     * Angle position before the latest change, used to detect when width and height must be
     * swapped.
     */
    int lastAnglePosition;
    
    /***********************************************************
     * Initializations
     ***********************************************************/
    
    /**
     * An overridden android view initializer that sets the layout and then
     * runs the parent's initViews().
     */
    @Override
    protected final void initViews(){
    	Log.v("TeslaModbusSCADA", logTag25 + "Init");
    	// The layout is set before the parent's initViews, because the parent looks up its views
    	// in it.
    	setContentView(R.layout.pipe_settings);
    	super.initViews();
    	
    	objectType = 7L;
    	colorOnButton = (Button)findViewById(R.id.coloron);
    	colorOffButton = (Button)findViewById(R.id.coloroff);
    	viewWidth = (EditText)findViewById(R.id.viewwidth);
    	viewHeight	= (EditText)findViewById(R.id.viewheight);
    	typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
    	        this, R.array.PipeType, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(
    	        android.R.layout.simple_spinner_dropdown_item);     
    	typeSpinner.setAdapter(adapter);
    	  	
    	angleSpinner = (Spinner) findViewById(R.id.spinner_angle);
        
        ArrayAdapter<CharSequence> adapterType = ArrayAdapter.createFromResource(
    	        this, R.array.RotationAngle, android.R.layout.simple_spinner_item);
        adapterType.setDropDownViewResource(
    	        android.R.layout.simple_spinner_dropdown_item);     
        angleSpinner.setAdapter(adapterType);
    	
    	colorOnButton.setOnClickListener(this);
    	colorOffButton.setOnClickListener(this);
    	// Only the angle spinner has a listener; changing the pipe type causes no callback.
    	angleSpinner.setOnItemSelectedListener(this);
    	 
    } // initViews
    
    /**
     * Called when the user has selected a new color from the ColorDialog opened
     * by the coloron or coloroff button. Stores the color and sets it as the
     * background color of the matching button.
     */
    @Override
    public final void onColorChanged(int alpha, int red, int green, int blue) {
            
      // Colors are stored as decimal "alpha,red,green,blue" text. For example, "255,0,255,0" is
      // opaque green.
      if(colorOnSelected){
    	  scadaObject.setOnColor(alpha+","+ red+","+ green+","+ blue);
      	  colorOnButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
      	  }else{
      	  scadaObject.setOffColor(alpha+","+ red+","+ green+","+ blue);
      	  colorOffButton.setBackgroundColor(Color.argb(alpha, red, green, blue));
      	  }
    	} // onColorChanged
    
    @Override
    protected final void fillForm(){
    	Log.v("TeslaModbusSCADA", logTag25 + "FillForm");
    	super.fillForm();
    	
    	// A new pipe starts at 80 by 80, grey when off and green when on, at the first type and
    	// angle.
    	if (scadaObject.getId() == 0) {
        	viewWidth.setText("80");
        	viewHeight.setText("80");
     		scadaObject.setOffColor("255,130,130,130");
     		scadaObject.setOnColor("255,0,255,0");	// 255 0 255 0
     		typeSpinner.setSelection(0);
     		angleSpinner.setSelection(0);
    		} else {
    			viewWidth.setText(Long.toString(scadaObject.getWidth()));
    			viewHeight.setText(Long.toString(scadaObject.getHeight()));
    		
    			try{
    				// The type is stored as the text of a spinner position; text that does not
    				// parse selects position 0.
    				int type = Integer.parseInt(scadaObject.getParameter());
    				typeSpinner.setSelection(type);
    			}catch(NumberFormatException e){
    				Log.e("TeslaModbusSCADA", logTag25 + e.toString());
    				typeSpinner.setSelection(0);
    			}
    		
    			try{
    				// The angle is stored as a spinner position, not in degrees, as fillObject
    				// shows.
    				int angle = (int) scadaObject.getAngle();
    				angleSpinner.setSelection(angle);
    			}catch(Exception e){
    				Log.e("TeslaModbusSCADA", logTag25 + e.toString());
    				angleSpinner.setSelection(0);
    			}
    		}
    	// set button background colours
        colorOffButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getOffColor()));
        colorOnButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getOnColor()));
        // Recorded after loading so that a selection callback for the loaded angle sees no change
        // and does not swap the sizes.
        lastAnglePosition = angleSpinner.getSelectedItemPosition();
    } // fillForm
    
 
    @Override
    protected final void fillObject(){
    	Log.v("TeslaModbusSCADA", logTag25 + "FillObject");
    	super.fillObject();

    	// An empty field saves 80, and values above 1000 are capped at 1000. The same rules apply
    	// to height.
    	if(viewWidth.getText().toString().equals("")){
			scadaObject.setWidth(80);
		}else{
				scadaObject.setWidth(Integer.parseInt(viewWidth.getText().toString()));
		};
		if(scadaObject.getWidth() > 1000){
			scadaObject.setWidth(1000);
		};
		if(viewHeight.getText().toString().equals("")){
			scadaObject.setHeight(80);
		}else{
				scadaObject.setHeight(Integer.parseInt(viewHeight.getText().toString()));
		};
		if(scadaObject.getHeight() > 1000){
			scadaObject.setHeight(1000);
		};
		
		// Both are saved as spinner positions, matching how fillForm reads them back.
		scadaObject.setParameter(Integer.toString(typeSpinner.getSelectedItemPosition()));   
		scadaObject.setAngle(angleSpinner.getSelectedItemPosition());

    } //fillObject
    
    /**
     * An overridden method that detects when the button colour entry button is clicked
     * to allow user to choose a colour and calls ColorDialog.
     *
     *@param v is the View that was clicked.
     *@see ColorDialog
     */    
    @Override
	public void onClick(View v){
    	super.onClick(v);
		if(v ==  findViewById(R.id.coloron)){
			  ColorDialog dlg = new ColorDialog(this, this, scadaObject.getOnColor());
			  dlg.show(); 
			  // The dialog does not block; its result arrives later through onColorChanged, which
			  // reads this flag.
			  colorOnSelected = true;
			  }	
		if(v ==  findViewById(R.id.coloroff)){
			  ColorDialog dlg = new ColorDialog(this, this, scadaObject.getOffColor());
			  dlg.show();
			  colorOnSelected = false;
		}
	}
    
    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        // parent is a reference to the Spinner
        // view is a reference to the TextView in the spinner
        // pos is the position of the selected item
        // id is the row id of the item

    	// a quarter turn swaps width and height
    	int delta = Math.abs(lastAnglePosition - pos);
    	// A change of 1 or 3 positions swaps width and height, such as 0 to 1 or 3 to 0. A change
    	// of 2 keeps them as they are.
    	if(delta == 1 || delta == 3) {
    		String width = viewWidth.getText().toString();
    		String height = viewHeight.getText().toString();

    		viewWidth.setText(height);
    		viewHeight.setText(width);
    	}
    	
    	lastAnglePosition = pos;
    }
    
    @Override
    public void onNothingSelected(AdapterView parent) {
        // do nothing
    }

}
