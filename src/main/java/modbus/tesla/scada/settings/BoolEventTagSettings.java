/*
 * Edits a boolean event tag. initViews loads the layout and fills the action spinner. fillForm
 * shows either defaults or the stored action and on/off texts. saveForm writes the action and tag
 * type into tagObject, then stores one value-text row for "false" and one for "true". The spinner
 * position serves as the tag handle both when loading and when saving, so the order of the
 * ButtonAction array links saved tags to their actions.
 */
package modbus.tesla.scada.settings;

import android.database.Cursor;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.provider.TagValueRecord;
import modbus.tesla.scada.R;

/**
 * An Activity for customizing a boolean event tag
 * 
 */
public class BoolEventTagSettings extends EventTagSettings {

	private final String logTag15="BoolEventTagSettings:"; 
	//GUI
	Spinner actionSpinner;
	EditText onText, offText;	
	
	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA",logTag15+"Init");
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.boolean_event_settings);		
		super.initViews();
		//GUI-----------------------------------------------------------		
		actionSpinner = (Spinner) findViewById(R.id.event_action);
		onText = (EditText) findViewById(R.id.on_text);
		offText = (EditText) findViewById(R.id.off_text);
		
		ArrayAdapter<CharSequence> adapterSens = ArrayAdapter.createFromResource(this, R.array.ButtonAction, android.R.layout.simple_spinner_item);
	    adapterSens.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		actionSpinner.setAdapter(adapterSens);	        	
	}
	
	@Override
	protected final void fillForm() {
		Log.v("TeslaModbusSCADA",logTag15+"FillForm");
		super.fillForm();
		// An id of 0 means a tag that has not been saved yet, so defaults are shown. Otherwise
		// each text comes from the row matching this tag id and the value "false" or "true", and a
		// missing row leaves the field as it was.
		if (tagObject.getId()==0){
			actionSpinner.setSelection(0);
			onText.setText("EVENT ON");
			offText.setText("EVENT OFF");
		}else{
			actionSpinner.setSelection((int) tagObject.getHandle());
			Cursor cursor=TagValueHelper.getCursorByTagIdAndValue(this, tagObject.getId(), "false");
			if(cursor.moveToFirst())
				offText.setText(cursor.getString(cursor.getColumnIndex("valuetext")));
			cursor.close();
			cursor=TagValueHelper.getCursorByTagIdAndValue(this, tagObject.getId(), "true");
			if(cursor.moveToFirst())
				onText.setText(cursor.getString(cursor.getColumnIndex("valuetext")));
			cursor.close();
		}		
	}
	
	@Override
	protected final boolean saveForm() {
		Log.v("TeslaModbusSCADA",logTag15+"FillObject");
		// The handle and type are set before super.saveForm() runs, so that call works on an
		// object that already holds them.
		tagObject.setHandle(actionSpinner.getSelectedItemPosition());		
		//TagType
		tagObject.setType(1);	
		//Others
		super.saveForm();		
		
		TagValueRecord valueRec=new TagValueRecord();        		
		//Off
		valueRec.setTagValue("false");
		valueRec.setValueText(offText.getText().toString());
		pendingValues.add(valueRec);
		//On
		valueRec=new TagValueRecord();
		valueRec.setTagValue("true");
		valueRec.setValueText(onText.getText().toString());
		pendingValues.add(valueRec);		
		
		if(!pendingValues.isEmpty()){			
			// Each row gets the tag id as read after the base save. The existing flag decides
			// between updating and inserting the pair, and the method returns true in every case.
			for(TagValueRecord value:(List<TagValueRecord>) pendingValues){
				value.setTagId(tagObject.getId());	
				if(existing)
					TagValueHelper.updateTagValue(this, value);					
				else
					TagValueHelper.insertTagValue(this, value);					
			}
		}
			
		return true;
	}

	
}
