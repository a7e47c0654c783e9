/*
 * Adds optional linear scaling fields to the tag settings form for an object's "value" tag.
 * initViews binds the scaling widgets after the parent's views. fillForm loads stored limits from
 * the tag row, or defaults when the object is new. fillObject parses the fields back into the
 * shared tag record, turning unparseable numbers into 0. EU max and min map to tagmax and tagmin,
 * raw max and min to hihi and lolo, the scaling flag to res1, and decimals plus one to handle.
 */
package modbus.tesla.scada.settings;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import modbus.tesla.provider.TagHelper;
import modbus.tesla.scada.R;

public class ObjectTagScaledSettings extends ObjectTagSettings{
	
	private final String logTag = "ObjectTagScaledSettings:";
	CheckBox enableScaling;
	EditText rawMax, rawMin, euMax, euMin, decimalPlaces;
	TextView rawMaxLabel,rawMinLabel, euMaxLabel, euMinLabel, decimalPlacesLabel;

	
    @Override
    protected void initViews(){    	
    	Log.v("TeslaModbusSCADA", logTag + "Init");
    	super.initViews();
    	enableScaling = (CheckBox)findViewById(R.id.enablescaling);
    	rawMaxLabel = (TextView)findViewById(R.id.valuerawmaxtext);
    	rawMax = (EditText)findViewById(R.id.valuerawmax);
    	rawMinLabel = (TextView)findViewById(R.id.valuerawmintext);
    	rawMin = (EditText)findViewById(R.id.valuerawmin);
    	euMaxLabel = (TextView)findViewById(R.id.valueeumaxtext);
    	euMax = (EditText)findViewById(R.id.valueeumax);
    	euMinLabel = (TextView)findViewById(R.id.valueeumintext);
    	euMin = (EditText)findViewById(R.id.valueeumin);
    	decimalPlacesLabel = (TextView)findViewById(R.id.decimalplacestext);
    	decimalPlaces = (EditText)findViewById(R.id.decimalplaces);
    	  	
    	// Routes checkbox clicks to onClick below, which refreshes which fields are shown.
    	enableScaling.setOnClickListener(this);
    } // initViews
    
    @Override
    protected void fillForm(){
    	Log.v("TeslaModbusSCADA", logTag + "FillForm");
    	super.fillForm();
    	
    	// An id of 0 marks a new object with no stored tag, so every limit shows 0 and decimal
    	// places shows 2.
    	if (scadaObject.getId() == 0) {
    		rawMax.setText("0");
        	rawMin.setText("0");
        	euMax.setText("0");
        	euMin.setText("0");
        	decimalPlaces.setText("2");
    		} else {

    	Cursor c = TagHelper.getCursorByObjectIdAndTagName(
    			this, scadaObject.getId(), "value");
    	if (c.moveToFirst()){
    		euMax.setText(c.getString(c.getColumnIndex("tagmax")));
    		euMin.setText(c.getString(c.getColumnIndex("tagmin")));
    		rawMax.setText(c.getString(c.getColumnIndex("hihi")));
    		rawMin.setText(c.getString(c.getColumnIndex("lolo")));
    		// Only a res1 above 0 checks the box; otherwise the checkbox is left as it is.
    		if(c.getLong(c.getColumnIndex("res1")) > 0){
    		enableScaling.setChecked(true);
    		}
    		
    		// the handle column stores the number of decimal places plus one
    		long decimalsLong = (c.getLong(c.getColumnIndex("handle"))-1);
			// A stored handle of 0 gives -1 here and is shown as the default 2; a stored handle of
			// 3 shows 2 decimals.
			if(decimalsLong == -1) decimalsLong = 2;
			String decimalsString = Long.toString(decimalsLong);
			decimalPlaces.setText(decimalsString);
    		}else{
    		euMax.setText("0");
        	euMin.setText("0");
        	rawMax.setText("0");
        	rawMin.setText("0");
        	decimalPlaces.setText("2");
    	}
    	c.close();
    		}
    	// Runs after the checkbox is loaded so that the visible fields match its state.
    	updateScalingVisibility();
    }; // fillForm
    
    @Override
    protected void fillObject(){
    	Log.v("TeslaModbusSCADA", logTag + "FillObject");
    	super.fillObject();
    	long decimals;
    	try{
    		// Stored as decimals plus one, so an entry of 2 becomes 3. Unparseable text stores 0,
    		// which fillForm later shows as 2.
    		decimals = (Long.parseLong(decimalPlaces.getText().toString())+1);
    		}catch(NumberFormatException e){
    			Log.e("TeslaModbusSCADA", logTag + e.toString());
    			decimals = 0;
    		};
    	tag.setHandle(decimals);
    	
    	int max;
		try{
			max = Integer.parseInt(euMax.getText().toString());
			}catch(NumberFormatException e){
				Log.e("TeslaModbusSCADA", logTag + e.toString());
				max =0;
			}
		int min;
		try{
			min = Integer.parseInt(euMin.getText().toString());
			}catch(NumberFormatException e){
				Log.e("TeslaModbusSCADA", logTag + e.toString());
				min =0;
			}
		// Reversed limits are swapped before storing, with a warning. For example, max 10 and min
		// 50 are stored as max 50 and min 10.
		if(min > max){
			Toast.makeText(this, getString(R.string.eumax_greater_message), Toast.LENGTH_LONG).show();
			tag.setTagMax(min);
			tag.setTagMin(max);
			}else{
			tag.setTagMax(max);
			tag.setTagMin(min);
		}  
		
		int hihi;
		try{
			hihi = Integer.parseInt(rawMax.getText().toString());
			}catch(NumberFormatException e){
				Log.e("TeslaModbusSCADA", logTag + e.toString());
				hihi =0;
			}
		tag.setHihi(hihi);
		int lolo;
		try{
			lolo = Integer.parseInt(rawMin.getText().toString());
			}catch(NumberFormatException e){
				Log.e("TeslaModbusSCADA", logTag + e.toString());
				lolo =0;
			}
		tag.setLolo(lolo);
		
		tag.setRes1(enableScaling.isChecked() ? 1 : 0);
		
		// These checks only warn; the zero limits are still written to the tag.
		if(tag.getRes1()>0 && tag.getHihi()==0 && tag.getLolo()==0){
			Toast.makeText(this, getString(R.string.warning_rawmaxmin_message), Toast.LENGTH_LONG).show();
		}
		if(tag.getRes1()>0 && tag.getTagMax()==0 && tag.getTagMin()==0){
			Toast.makeText(this, getString(R.string.warning_eumaxmin_message), Toast.LENGTH_LONG).show();
		}
	} // fillObject
    
    /**
     * Hides or shows only the raw and EU fields, not decimal places. Hidden fields keep their
     * text, so fillObject still saves it.
     */
    protected void updateScalingVisibility(){
    	if(enableScaling.isChecked()){
    		rawMaxLabel.setVisibility(View.VISIBLE);
    		rawMax.setVisibility(View.VISIBLE);
    		rawMinLabel.setVisibility(View.VISIBLE);
    		rawMin.setVisibility(View.VISIBLE);
    		euMaxLabel.setVisibility(View.VISIBLE);
    		euMax.setVisibility(View.VISIBLE);
    		euMinLabel.setVisibility(View.VISIBLE);
    		euMin.setVisibility(View.VISIBLE);
    	}
    	else{
    		rawMaxLabel.setVisibility(View.GONE);
    		rawMax.setVisibility(View.GONE);
    		rawMinLabel.setVisibility(View.GONE);
    		rawMin.setVisibility(View.GONE);
    		euMaxLabel.setVisibility(View.GONE);
    		euMax.setVisibility(View.GONE);
    		euMinLabel.setVisibility(View.GONE);
    		euMin.setVisibility(View.GONE);
    	}
		
    } // updateScalingVisibility
    
    @Override
    public void onClick(View v){
    super.onClick(v);
    	
    // super.onClick runs first so the parent's node id button handling is kept; this only reacts
    // to the scaling checkbox.
    if(v == findViewById(R.id.enablescaling)){
    		updateScalingVisibility();
    	}	
    }

}
