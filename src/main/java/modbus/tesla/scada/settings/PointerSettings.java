package modbus.tesla.scada.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import modbus.tesla.client.TagData;
import modbus.tesla.client.protocol.DataPointer;
import modbus.tesla.scada.R;
import modbus.tesla.util.UiEffects;

/**
 * Activity that allows the user to enter a single data pointer for any SCADA
 * object.
 */
public class PointerSettings extends Activity
    implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	private final String logTag = "PointerSettings";
    
    /** Allows the user to enter a slave ID (server number) for the pointer. */
    EditText slaveIdField;
    /** Allows the user to enter an offset (address) for the pointer. */
    EditText offsetField;
    /** Allows the user to select a points type, or section in the data server. */
    Spinner pointTypeSpinner;
    /**
     * Allows the user to select a data type; its position plus one is passed to DataPointer.
     */
    Spinner dataTypeSpinner;
    /** Allows the user to select a bit of the pointed value. */
    Spinner bitSpinner;
    Button loginButton;
    Button cancelButton;
    
    @Override
	/** 
	 * An overridden method that detects which android button was pushed
	 * and runs the appropriate code.
	 *@param v is the View that was clicked.
	 */
    public void onClick(View v){
        UiEffects.playButtonPress();

    	// if the pointer OK button is clicked, then
    	if(v == findViewById(R.id.login)){
    		// start by getting the major pieces of the pointer
    		String slaveid = slaveIdField.getText().toString();
    		String offset = offsetField.getText().toString();

    		int slaveIdInt, offsetInt;
    		
    		// create an integer slave ID from the edit text
    		try{
    			// If either field does not parse, the click is ignored without a message and the
    			// screen stays open.
    			slaveIdInt = Integer.parseInt(slaveid);
    			offsetInt = Integer.parseInt(offset);
    		} catch(NumberFormatException e) {
    			Log.e("TeslaModbusSCADA", e.toString());
    			return;
    		}
    		
    		// Slave id 0 is refused with a warning, and the screen stays open.
    		if (slaveIdInt == 0) {
              	Toast.makeText(this, R.string.slaveid_warning, Toast.LENGTH_LONG).show();
    		} else {
    			DataPointer pointer;

    			try {
    				// Bit position 0 means no bit. Position n selects bit n-1, so position 1 is
    				// bit 0.
    				if (bitSpinner.getSelectedItemPosition() > 0) {
        				// now create a data pointer object
    	    			pointer = new DataPointer(slaveIdInt, 
    	    					pointTypeSpinner.getSelectedItemPosition()+1, offsetInt,
    	    					dataTypeSpinner.getSelectedItemPosition()+1,
    	    					(byte)(bitSpinner.getSelectedItemPosition()-1));
    				} else {
        				// now create a data pointer object
    	    			pointer = new DataPointer(slaveIdInt, 
    	    					pointTypeSpinner.getSelectedItemPosition()+1, offsetInt,
    	    					dataTypeSpinner.getSelectedItemPosition()+1);
    				}
    			} catch (Exception ex) {
                  	// Any exception from the DataPointer constructor shows this message and keeps
                  	// the screen open.
                  	Toast.makeText(this, R.string.pointer_incorrect, Toast.LENGTH_LONG).show();
                  	return;
				}
    			
    			// format that pointer into a string
    			String pointerString = TagData.formatAddress(pointer);

    			// return the pointer string to the previous activity
    			Intent returnIntent = getIntent();
    			// The intent that started this activity is returned with its "pointer" extra
    			// replaced by the new pointer text.
    			returnIntent.putExtra("pointer", pointerString);
    			setResult(Activity.RESULT_OK, returnIntent);        	
        	
    			// close this activity
    			finish();
    		}
        
    	} // if
    	
    	if(v == findViewById(R.id.cancel)){
    		// exit the activity
    		finish();
    	} // if
    }
    
    @Override
    /**
     * Creates the initial screen view from a stored XML file.
     */
    public void onCreate(Bundle savedInstanceState) {
    	Log.v("TeslaModbusSCADA", logTag + "onCreate");
        super.onCreate(savedInstanceState);
        // indicate that there is no title above the pointer activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // display the XML that contains the basic layout
        setContentView(R.layout.pointer_settings);

        slaveIdField = (EditText)findViewById(R.id.slaveid);
        offsetField = (EditText)findViewById(R.id.offset);
        
        pointTypeSpinner = (Spinner) findViewById(R.id.pointtype);
        ArrayAdapter<CharSequence> pointTypeAdapter = ArrayAdapter.createFromResource(
    	        this, R.array.PointType, android.R.layout.simple_spinner_item);
        pointTypeAdapter.setDropDownViewResource(
    	        android.R.layout.simple_spinner_dropdown_item);     
        pointTypeSpinner.setAdapter(pointTypeAdapter);
        
        dataTypeSpinner = (Spinner) findViewById(R.id.datatype);
        ArrayAdapter<CharSequence> dataTypeAdapter = ArrayAdapter.createFromResource(
    	        this, R.array.DataType, android.R.layout.simple_spinner_item);
        dataTypeAdapter.setDropDownViewResource(
    	        android.R.layout.simple_spinner_dropdown_item);     
        dataTypeSpinner.setAdapter(dataTypeAdapter);

        bitSpinner = (Spinner) findViewById(R.id.bit);
        ArrayAdapter<CharSequence> bitAdapter = ArrayAdapter.createFromResource(
    	        this, R.array.Bit, android.R.layout.simple_spinner_item);
        bitAdapter.setDropDownViewResource(
    	        android.R.layout.simple_spinner_dropdown_item);     
        bitSpinner.setAdapter(bitAdapter);

        loginButton = (Button)findViewById(R.id.login);
        cancelButton = (Button)findViewById(R.id.cancel);
        loginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The bit spinner has no listener; only point type and data type changes update the
        // enabled states.
        pointTypeSpinner.setOnItemSelectedListener(this);
        dataTypeSpinner.setOnItemSelectedListener(this);


        	Log.v("TeslaModbusSCADA", logTag + "FillForm");
            // With no extras, the fields stay empty and every spinner stays at its first entry.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String pointerString = extras.getString("pointer");    
                DataPointer pointer = TagData.parseAddress(pointerString);
                
                // A pointer string that does not parse gets defaults: slave 1, offset 0, point
                // type position 2, data type position 1.
                if (pointer == null) {
                	slaveIdField.setText("1");
            		offsetField.setText("0");
            		pointTypeSpinner.setSelection(2);
            		dataTypeSpinner.setSelection(1);
                } else {
                	slaveIdField.setText(Integer.toString(pointer.getArea().getSlaveId()));
            		offsetField.setText(Integer.toString(pointer.getOffset()));

            		// This reverses the plus one used when saving. A value at or above the spinner
            		// limit leaves the spinner unchanged; only the upper bound is checked.
            		int pointType = pointer.getArea().getPointType() - 1;
            		if (pointType < 4) {
            			pointTypeSpinner.setSelection(pointType);
            		} 
            		
            		int dataType = pointer.getDataType() - 1;
            		if (dataType < 17) {
            			dataTypeSpinner.setSelection(dataType);
            		}

            		// A negative bit means no bit. Bit n goes to spinner position n+1.
            		int bitSelected = pointer.getBit();
            		if (bitSelected >= 0) {
                		bitSpinner.setSelection(bitSelected+1);
            		}
                }
            } // if (extras != null)
    } // onCreate

		/**
		 * For point types at positions 0 and 1, data type and bit are reset to their first entries
		 * and disabled. For other point types, a bit can be chosen only while the data type is at
		 * position 0.
		 */
		@Override
		public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		     // parent is a reference to the Spinner
		     // view is a reference to the TextView in the spinner
		     // pos is the position of the selected item
		     // id is the row id of the item
			
	    	if (pointTypeSpinner.getSelectedItemPosition() > 1) {
	    		dataTypeSpinner.setEnabled(true);
	    		if (dataTypeSpinner.getSelectedItemPosition() > 0) {
	    			bitSpinner.setSelection(0);
	    			bitSpinner.setEnabled(false);
	    		} else {
	    			bitSpinner.setEnabled(true);
	    		}
	    	} else {
	    		bitSpinner.setSelection(0);
	    		bitSpinner.setEnabled(false);
	    		
	    		dataTypeSpinner.setSelection(0);
	    		dataTypeSpinner.setEnabled(false);
	    		
	    	}
			
		} // onItemSelected
		
		@Override
        public void onNothingSelected(AdapterView parent) {
          // do nothing
        }
		
} // class PointerSettings
