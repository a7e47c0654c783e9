/*
 * Extends the shared script form with a weekday schedule: two times picked in 24-hour dialogs,
 * weekday check boxes, an action and one output tag. Each override calls its superclass first and
 * then maps the fields onto the settings object: the first time text goes in subnet mask, the
 * second in IP address, the weekdays as a bit mask in delay and the action as "true" or "false" in
 * description. The output tag is a separate tag row named "output"; fillForm loads it, and
 * saveForm updates or inserts it using the object id read from settings.
 */
package modbus.tesla.scada.settings.scripts;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import modbus.tesla.provider.DisplayHelper;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagRecord;
import modbus.tesla.scada.R;
import modbus.tesla.scada.TagProvider;

public class SwitchOnScheduleScriptSettings extends ScriptSettings {
	
	/**
	 * The two listeners write the picked time into inputTag and input2Tag respectively.
	 */
	TimePickerDialog.OnTimeSetListener inputTimeListener = new InputTimeSetListener(this);
	TimePickerDialog.OnTimeSetListener input2TimeListener = new Input2TimeSetListener(this);
	EditText inputTag;
	EditText input2Tag;
	private EditText outputTag;		
	private Button selectInputTagButton;
	private Button selectInput2TagButton;
	private Button selectOutputTagButton;
	private Spinner  outputServerSpinner;
	private Spinner actionSpinner;
	ArrayAdapter serverAdapter;
	CheckBox monday;
	CheckBox tuesday;
	CheckBox wednesday;
	CheckBox thursday;
	CheckBox friday;
	CheckBox saturday;
	CheckBox sunday;
    /**
     * Record for the output tag; fillForm sets its id from the stored "output" row so that
     * saveForm can update that row.
     */
    private TagRecord settings2;
    private final String logTag40="SwitchOnScheduleScriptSettings:";
    /**Constructor
     * 
     */
    public SwitchOnScheduleScriptSettings() {
    	super();
    }
    
	/**
	 * Display row p maps to spinner entry p+1. With no matching row, entry 0 ends up selected;
	 * with no displays, the selection is left as it was.
	 */
	private void selectServer(long id) {
	    Cursor c = DisplayHelper.getAllDisplays(this);                   
	    c.moveToFirst();
	    while (!c.isAfterLast()) {						    	
	    	if (id == c.getLong(c.getColumnIndex("_id"))) {
		    	outputServerSpinner.setSelection(c.getPosition()+1);
		    	break;
	    	}
	    	else {
		    	outputServerSpinner.setSelection(0);
	    	}
	        c.moveToNext();
	    }	
	    c.close();
	}

	/**
	 * Entry 0 is the udt_title string and later entries follow the display cursor order, which
	 * saveForm uses to turn a position back into a display id.
	 */
	private void loadUdtList() {
	    serverAdapter.clear();
	    serverAdapter.add(getString(R.string.udt_title)); 					    	
	    Cursor c = DisplayHelper.getAllDisplays(this);                   
	    c.moveToFirst();
	    while (!c.isAfterLast()) {
	    	serverAdapter.add(c.getString(c.getColumnIndex("display")));
	        c.moveToNext();
	    }
	    c.close();
	}
    
	/** {@inheritDoc}set Layout */
        @Override
	protected final  void setLayout() {
		setContentView(R.layout.switchonschedule);
	}      	
	
	
	/** {@inheritDoc} */
 @Override
 protected final  void initViews() {
	Log.v("TeslaModbusSCADA", logTag40+"Init");
	super.initViews();
	// Created before fillForm so that the stored output tag id can be set on it.
	settings2 = new TagRecord();
	//day of week selection groupbox
	monday = (CheckBox)this.findViewById(R.id.monday);
	tuesday = (CheckBox)this.findViewById(R.id.tuesday);	
	wednesday = (CheckBox)this.findViewById(R.id.wednesday);
	thursday = (CheckBox)this.findViewById(R.id.thursday);
	friday = (CheckBox)this.findViewById(R.id.friday);
	saturday = (CheckBox)this.findViewById(R.id.saturday);
	sunday = (CheckBox)this.findViewById(R.id.sunday);
	tuesday = (CheckBox)this.findViewById(R.id.tuesday);
	//input tag selection groupbox
	inputTag = (EditText) this.findViewById(R.id.inputtag);
	input2Tag = (EditText) this.findViewById(R.id.input2tag);
	outputTag = (EditText) this.findViewById(R.id.outputtag);                
	selectInputTagButton = (Button) this.findViewById(R.id.select_input_tag);
	selectInputTagButton.setOnClickListener(this);	
	selectInput2TagButton = (Button) this.findViewById(R.id.select_input2_tag);
	selectInput2TagButton.setOnClickListener(this);
	selectOutputTagButton = (Button) this.findViewById(R.id.select_output_tag);
	selectOutputTagButton.setOnClickListener(this);		
	outputServerSpinner = (Spinner) this.findViewById(R.id.output_spinner_server);
	actionSpinner = (Spinner) this.findViewById(R.id.spinner_action);
    serverAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
    serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    outputServerSpinner.setAdapter(serverAdapter);
    loadUdtList(); 
	ArrayAdapter adapterAction = ArrayAdapter.createFromResource(this,
	        R.array.ButtonAction, android.R.layout.simple_spinner_item);
	adapterAction.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	actionSpinner.setAdapter(adapterAction);
}
  
 /** {@inheritDoc}Fill form */
 @Override
 protected final  void fillForm() {
	Log.v("TeslaModbusSCADA", logTag40+"FillForm");
	super.fillForm();
	//check if we are saving a new one or editing existing
	if (settings.getId() == 0)  {
		outputServerSpinner.setSelection(0);
	} else {
		inputTag.setText(settings.getSubnetMask());
		input2Tag.setText(settings.getIpAddress());
		// Delay holds one bit per weekday, Monday 0x01 up to Sunday 0x40, so a stored 5 checks
		// Monday and Wednesday. Boxes are only checked here, never cleared.
		byte b=(byte) settings.getDelay();
        if((b&0x01) > 0) monday.setChecked(true);
        if((b&0x02) > 0) tuesday.setChecked(true);
        if((b&0x04) > 0) wednesday.setChecked(true);
        if((b&0x08) > 0) thursday.setChecked(true);
        if((b&0x10) > 0) friday.setChecked(true);
        if((b&0x20) > 0) saturday.setChecked(true);
        if((b&0x40) > 0) sunday.setChecked(true);		
        // A description other than "true" or "false" leaves the action spinner where it is.
        if (settings.getDescription().equals("true")) actionSpinner.setSelection(0);
        else if (settings.getDescription().equals("false")) actionSpinner.setSelection(1);
	    // Only the first tag named "output" for this object is read; without one, the output field
	    // keeps its layout text and no stored id is set on settings2.
	    Cursor c1 = TagHelper.getCursorByObjectIdAndTagName(this, settings.getId(), "output");                   
	    if (c1.moveToFirst()) {
	        outputTag.setText(c1.getString(c1.getColumnIndex("nodeid")));
	        selectServer(c1.getLong(c1.getColumnIndex("serverid")));
	        settings2.setId(c1.getLong(c1.getColumnIndex("_id")));
	    }					
	    c1.close();
	}
 }  
/** {@inheritDoc} save Fill result*/
 @Override
 protected final  void saveForm() {    
	Log.v("TeslaModbusSCADA", logTag40+"FillResult");
	super.saveForm();
    settings2.setNodeId(outputTag.getText().toString());
	settings2.setObjectId(settings.getId());
	settings2.setName("output");
	
	// Position 0 is stored as server id 0, and position n as the id of display row n-1; if that
	// row cannot be reached, the earlier server id stays.
	if (outputServerSpinner.getSelectedItemPosition() == 0) settings2.setServerId(0);
	else {
        Cursor c1 = DisplayHelper.getAllDisplays(this);                   	    
	    if (c1.moveToPosition(outputServerSpinner.getSelectedItemPosition()-1)) {   		
	    	settings2.setServerId(c1.getLong(c1.getColumnIndex("_id")));
	    }
	    c1.close();
	}
	// The inherited existing flag chooses update or insert; an insert takes the new tag id from
	// the second path segment of the returned URI.
	if (existing) { //update record  		    		
		TagHelper.updateTag(this, settings2);    		    		    		    	
	}
	else {
		Log.v("TeslaModbusSCADA", logTag40+"insert");
	    Uri uri = TagHelper.insertTag(this, settings2);	 
	    settings2.setId(Long.parseLong(uri.getPathSegments().get(1)));	    
	}	
}

/** {@inheritDoc} */
 @Override
protected final  void fillObject() {
	Log.v("TeslaModbusSCADA", logTag40+"FillObject");
	super.fillObject();                   
	settings.setSubnetMask(inputTag.getText().toString());	
	settings.setIpAddress(input2Tag.getText().toString());
    // Builds the reverse of fillForm's decoding, Monday 1 through Sunday 64, so Tuesday and Sunday
    // checked gives 2+64=66.
    int hits=1*(monday.isChecked()? 1:0)+2*(tuesday.isChecked()? 1:0)+4*(wednesday.isChecked()? 1:0)+8*(thursday.isChecked()? 1:0)+16*(friday.isChecked()? 1:0);
    hits+=32*(saturday.isChecked()? 1:0)+64*(sunday.isChecked()? 1:0);
    settings.setDelay(hits);
    // Position 0 is saved as "true" and any other position as "false", the two strings fillForm
    // maps back to positions 0 and 1.
    if (actionSpinner.getSelectedItemPosition() == 0) settings.setDescription("true");
    else settings.setDescription("false");        
}    
@Override
protected void onActivityResult(int requestCode, int resultCode,
        Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
        switch (requestCode) {
        // Request code 1 is the output tag picker opened in onClick; the display list is reloaded
        // before the returned server is selected.
        case 1:
    	loadUdtList();
        selectServer(data.getLongExtra("serverid",0));
        outputTag.setText(data.getStringExtra("pointer"));
            break;
        }
    }
}					

 
 @Override
 public void onClick(View v) {
 	super.onClick(v);
    // Both time buttons open a 24-hour picker starting at 00:00, and its listener fills the
    // matching field; the output button opens the tag picker with request code 1.
    if(v==findViewById(R.id.select_input_tag)) {
    	new TimePickerDialog(this, inputTimeListener,0,0, true).show();
    }
    if(v==findViewById(R.id.select_input2_tag)) {
    	new TimePickerDialog(this, input2TimeListener,0,0, true).show();
    }
    if(v==findViewById(R.id.select_output_tag)) {
        Intent selector = new Intent(this, TagProvider.class);
        selector.putExtra("pointer", outputTag.getText().toString());                                    	 				
        selector.putExtra("pagecount", 2);
        startActivityForResult(selector, 1);    	    	    
    }
 }            
}
