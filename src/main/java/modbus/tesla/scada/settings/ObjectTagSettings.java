package modbus.tesla.scada.settings;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import modbus.tesla.provider.DisplayHelper;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagRecord;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.provider.TagValueRecord;
import modbus.tesla.scada.R;
import modbus.tesla.scada.TagProvider;

/**
 * Activity that will allow the user to associate a data pointer with a specific
 * object on the SCADA screen and class extends ObjectSettings.
 */
public class ObjectTagSettings extends ObjectSettings{
	
	private final String logTag = "ObjectTagSettings:";
	ArrayAdapter<String> serverAdapter;
	EditText nodeIdField;
	Button nodeIdButton;
	/**
	 * Spinner that allows a data server to be selected.
	 */
	Spinner serverSpinner;
	CheckBox eventCheckBox;
	TagRecord tag;
	/**
	 * Holds TagValueRecord items. They are written in saveResult only after the tag itself is
	 * saved, so each can take the tag's id.
	 */
	List pointerList;
	protected long objectType;
			
    
    /***********************************************************
     * Initializations
     ***********************************************************/
    private void selectServer(long serverId) {
        Cursor c = DisplayHelper.getAllDisplays(this);
        long selectedId;
        int index;
    	
    	// Spinner item 0 is the fixed entry added by loadServers, so the display at cursor
    	// position n is spinner item n+1. If no row matches, the last pass leaves item 0 selected.
    	// An empty cursor leaves the selection unchanged.
    	c.moveToFirst();
    	while(!c.isAfterLast()) {
    		index = c.getPosition();
    		selectedId = c.getLong(c.getColumnIndex("_id"));
    		if (serverId == selectedId) {
        		serverSpinner.setSelection(index+1);
    			break;
    		} else {
        		serverSpinner.setSelection(0);
    		}
    		c.moveToNext();
    	}
    	c.close();
    } // selectServer
    
    /**
     * Rebuilds the list with a fixed entry at position 0, then one entry per display in cursor
     * order. selectServer and saveResult map positions back to rows using this same order.
     */
    private void loadServers(){
    	serverAdapter.clear();
        serverAdapter.add(getString(R.string.udt_title));
    	
    	// fill in the data server spinner.
    	Cursor c = DisplayHelper.getAllDisplays(this);
    	c.moveToFirst();
    	while(!c.isAfterLast()) {
    		serverAdapter.add(c.getString(c.getColumnIndex("display")));
    		c.moveToNext();
    	}
    	c.close();
    } // loadServers
    
    /**
     * An overridden android view initializer that first runs the parent's
     * initViews() and then sets up the views of this activity.
     */
    @Override
    protected void initViews(){
    	Log.v("TeslaModbusSCADA", logTag + "Init");
    	super.initViews();
    	tag = new TagRecord();
    	pointerList = new ArrayList();
    	nodeIdField = (EditText)findViewById(R.id.valuenodeid);
    	
    	nodeIdButton = (Button)findViewById(R.id.nodeid_btn);
    	nodeIdButton.setOnClickListener(this);
    	  
    	
    	serverSpinner = (Spinner) findViewById(R.id.spinner_server);
    	eventCheckBox = (CheckBox)findViewById(R.id.event);
    	
       	// need to fill in the data server spinner
    	serverAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item); 
    	serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   	
		serverSpinner.setAdapter(serverAdapter);
	    // initialize the server spinner
    	loadServers();
		
    	// The checkbox is hidden, yet saveResult still stores its state, so only a value loaded in
    	// fillForm can set it.
    	eventCheckBox.setVisibility(View.GONE);	
 
    } // initViews
    
    @Override
    protected void fillForm(){
    	Log.v("TeslaModbusSCADA", logTag + "FillForm");
    	super.fillForm();
    	
    	if (scadaObject.getId() == 0) {
    		serverSpinner.setSelection(0);
    	} else {
    	Cursor c = TagHelper.getCursorByObjectIdAndTagName(
    			this, scadaObject.getId(), "value");
    	// If the object has no "value" tag row, the fields stay empty and the tag keeps the id of
    	// a new record.
    	if (c.moveToFirst()){
      		
        	nodeIdField.setText(c.getString(c.getColumnIndex("nodeid")));
        	selectServer(c.getLong(c.getColumnIndex("serverid")));

    		if(c.getLong(c.getColumnIndex("event"))> 0){
    			eventCheckBox.setChecked(true);
    		}
    		// Keeping the row id lets saveResult update this row instead of adding another.
    		tag.setId(c.getLong(c.getColumnIndex("_id")));
    		}
    	c.close();
    	}; // (scadaObject.getId() == 0)
    } // fillForm
    
    /**
     * An overridden abstract method used to fill in the result intent with data
     * gathered from the views in the extending activity.
     */   
	@Override
	protected final void saveResult(){
		Log.v("TeslaModbusSCADA", logTag + "FillResult");
		super.saveResult();
		tag.setNodeId(nodeIdField.getText().toString());
		tag.setObjectId(scadaObject.getId());
		// common tag for all the scada objects is value
		tag.setName("value");

		tag.setEvent(eventCheckBox.isChecked()?1:0);
		// get the server ID
        if (serverSpinner.getSelectedItemPosition() == 0){
        	tag.setServerId(0);
        } else {
        	Cursor c = DisplayHelper.getAllDisplays(this);
           	if (c.moveToPosition(serverSpinner.getSelectedItemPosition()-1)){
            	tag.setServerId(c.getLong(c.getColumnIndex("_id")));
            	}
           	c.close();
           	}
	    if (isUpdate){
	    	Log.v("TeslaModbusSCADA", logTag + "update "+ tag.getId());
	    	TagHelper.updateTag(this, tag);
			} else{	
				Log.v("TeslaModbusSCADA", logTag + "insert");
				// The new row id is taken from the second path segment of the returned URI. The
				// pointer records below are linked to it, so this must run before the loop.
				Uri inserted= TagHelper.insertTag(this, tag);
				tag.setId(Long.parseLong(inserted.getPathSegments().get(1)));
				}
		// On update each record is updated, otherwise inserted; all of them get the tag id set
		// above.
		if(!pointerList.isEmpty()){
    		 Iterator<TagValueRecord> itTagValue = pointerList.iterator();
    		 
    		 while(itTagValue.hasNext()){
    			 TagValueRecord tagValue = (TagValueRecord)itTagValue.next();
    			 tagValue.setTagId(tag.getId());
    			 if(isUpdate){
    				 TagValueHelper.updateTagValue(this, tagValue); 
    			 }else{
    				 TagValueHelper.insertTagValue(this, tagValue);
    			 }
    		 }
    	 } // if(pointerList
    }; // saveResult

    /**
     * An overridden method that is used to obtain a return pointer from the
     * activity TagProvider.
     *
     *@see TagProvider
     */    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 0 is the TagProvider call started in onClick. The list is reloaded
			// before selecting so spinner positions match the current display rows.
			case 0:
		        // initialize the server spinner
		        loadServers();
				selectServer(data.getLongExtra("serverid", 0));
		        nodeIdField.setText(data.getStringExtra("pointer"));
				break;
			} // switch
		} // if
	     
	} // onActivityResult
    
    /***********************************************************
     * Button click handlers
     ***********************************************************/
    /**
     * An overridden method that detects when the data entry button is clicked
     * and calls TagProvider.
     *
     *@param v is the View that was clicked.
     *@see TagProvider
     */    
    @Override
    public void onClick(View v){
    	super.onClick(v);
    	if(v ==  findViewById(R.id.nodeid_btn)){
      // start the provider
      Intent startpointer = new Intent(this, TagProvider.class);
      	startpointer.putExtra("pointer", nodeIdField.getText().toString());
      	startpointer.putExtra("pagecount", 2);

      // start the pointer selector and wait for results
      startActivityForResult(startpointer, 0);
    	}
    }

}
