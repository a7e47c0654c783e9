/*
 * Edits an object that shows a string spread over consecutive data points, with one tag per point.
 * initViews builds the widgets and fills the server spinner from the display rows. fillForm either
 * sets defaults for a new object (id 0) or restores the address and server from the tag named
 * "value0". fillObject copies the form into scadaObject, and saveResult then rewrites the object's
 * tags "value0".."valueN-1" and deletes any rows past N. The eight-bits checkbox can only be
 * enabled when the address parses to data type 2, and it is rechecked after focus changes and
 * after the address picker returns. Spinner positions are taken to match the row order of
 * DisplayHelper.getAllDisplays, which selectServerById and saveResult both rely on.
 */
package modbus.tesla.scada.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import modbus.tesla.client.TagData;
import modbus.tesla.client.protocol.DataArea;
import modbus.tesla.client.protocol.DataPointer;
import modbus.tesla.provider.DisplayHelper;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagRecord;
import modbus.tesla.scada.R;
import modbus.tesla.scada.TagProvider;
import modbus.tesla.util.ColorUtils;

public class ValueStringSettings extends ObjectSettings implements View.OnFocusChangeListener {

	private final String logTag = "ValueStringSettings:";
	Spinner serverSpinner;
	List serverList;
	EditText valueNodeIdField;
	EditText numLetEdit;
	ArrayAdapter serverAdapter;
	EditText viewHeightEdit;
	Button nodeIdButton;
	Button selectColorButton;
	Spinner angleSpinner;
	CheckBox eightBitsCheckBox;
	
   /**
    * Selects the spinner entry at the cursor position of the display row whose _id matches. This
    * works only because loadServerNames filled the adapter in the same cursor order. If no row
    * matches, the current selection is left unchanged.
    */
   private void selectServerById(long id)
   {
    	Cursor c=DisplayHelper.getAllDisplays(this);
    	// On an empty cursor moveToFirst fails and isAfterLast reports true, so the loop body
    	// never runs.
    	c.moveToFirst();	
    	while(!c.isAfterLast())
    	{
    		if (id == c.getLong(c.getColumnIndex("_id")))
    		{
    			serverSpinner.setSelection(c.getPosition());
    			break;
    		}
    		c.moveToNext(); 
    	}    	
    	c.close();
    }
   
   /**
    * Rebuilds the adapter with one "display" name per cursor row, so spinner position i
    * corresponds to row i of the same query.
    */
   private void loadServerNames()
   {
    	serverAdapter.clear();
    	Cursor c=DisplayHelper.getAllDisplays(this);
    	c.moveToFirst();	
    	while(!c.isAfterLast())
    	{
    		serverAdapter.add(c.getString(c.getColumnIndex("display"))); 
    		c.moveToNext(); 
    	}
    	c.close();
    }
   
   /**
    * Every outcome except a parsed pointer of data type 2 both unchecks and disables the box.
    * Those outcomes are an empty field, a null pointer, another data type and a parse exception.
    * The type 2 case only enables it and keeps the user's checked state.
    */
   private void updateEightBitsState()
   {
	   	String config = valueNodeIdField.getText().toString();
   		if(config == null || config.equals(""))
		{
			eightBitsCheckBox.setChecked(false);
			eightBitsCheckBox.setEnabled(false);
		}
   		else
   		{
   			try {
       			DataPointer pointer = TagData.parseAddress(config);
       			if(pointer != null)
       			{
       				if(pointer.getDataType() == 2)
       					eightBitsCheckBox.setEnabled(true);
       				else
       				{
						eightBitsCheckBox.setChecked(false);
						eightBitsCheckBox.setEnabled(false);
       				}
       			} else {
       				eightBitsCheckBox.setChecked(false);
       				eightBitsCheckBox.setEnabled(false);
       			}
       			
       		}catch (Exception ex) {
       			Log.e("TeslaModbusSCADA",logTag+"Couldn't decode " + config);
   				eightBitsCheckBox.setChecked(false);
   				eightBitsCheckBox.setEnabled(false);
       		}
   		}
   }
   
    @Override
    protected final void initViews ()
    {
    	Log.v("TeslaModbusSCADA",logTag+"Init");
        // The layout is set before super.initViews and before any findViewById, so every lookup
        // resolves against this screen's views.
        setContentView(R.layout.valuestring_settings);
        super.initViews();
        
        serverList = new ArrayList();
        
        this.valueNodeIdField =  (EditText)this.findViewById(R.id.valuenodeid);
        this.valueNodeIdField.setOnFocusChangeListener(this);
        this.nodeIdButton =  (Button)this.findViewById(R.id.nodeid_btn);
        this.nodeIdButton.setOnClickListener(this);
        
        this.serverSpinner = (Spinner)this.findViewById(R.id.spinner_server);
        this.numLetEdit =  (EditText)this.findViewById(R.id.numlet);
        this.eightBitsCheckBox =  (CheckBox)this.findViewById(R.id.eightbits);

        // The adapter is attached empty and filled by loadServerNames, so its positions exist
        // before fillForm selects one.
        serverAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverSpinner.setAdapter(serverAdapter);
        
        loadServerNames();
               
        this.viewHeightEdit =  (EditText)this.findViewById(R.id.viewheight);
        
        this.selectColorButton = (Button)this.findViewById(R.id.selecttextcolor);
        this.selectColorButton.setOnClickListener(this);
        
        this.angleSpinner = (Spinner)this.findViewById(R.id.spinner_angle);
        // The position chosen from the RotationAngle array is what fillObject stores as the angle.
        ArrayAdapter<CharSequence> numAdapter = ArrayAdapter.createFromResource(this, R.array.RotationAngle, android.R.layout.simple_spinner_item);
        numAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        angleSpinner.setAdapter(numAdapter);
    }

   	@Override
   	public final void onColorChanged(int color, int red, int green, int blue)
   	{
   		// Stored as "alpha,red,green,blue", the same comma format as the default written in
   		// fillForm. For example, 255,255,0,0 paints the button opaque red through Color.argb.
   		scadaObject.setColorB(color + "," + red + "," + green + "," + blue);	
   		selectColorButton.setBackgroundColor(Color.argb(color, red, green, blue));  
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
		// An id of 0 marks a new object, which gets a height of 30, 10 letters and colorB
		// "255,255,0,0".
		if(scadaObject.getId() == 0)
		{
    		viewHeightEdit.setText("30");
    		scadaObject.setColorB("255,255,0,0");
    		serverSpinner.setSelection(0);
    		numLetEdit.setText("10");
    		eightBitsCheckBox.setEnabled(false);
		}
		else
		{
			// Only "value0" is read, because saveResult derives every later tag's address from
			// this one by adding the letter index.
			Cursor c=  TagHelper.getCursorByObjectIdAndTagName(this, scadaObject.getId(), "value0");
	   		if (c.moveToFirst()) 
	   		{
	   			this.valueNodeIdField.setText(c.getString(c.getColumnIndex("nodeid")));
				selectServerById(c.getLong(c.getColumnIndex("serverid")));
				// This runs before the flag restore below, so a checkbox it disables can still
				// show the saved flag.
				updateEightBitsState();
			} 
			c.close();
	   		
			numLetEdit.setText(scadaObject.getParam());
			
			if(scadaObject.getFlag().equals("1"))
				eightBitsCheckBox.setChecked(true);
				
			try {
				angleSpinner.setSelection((int)scadaObject.getAngle());
			} catch (Exception ex) {
				Log.e("TeslaModbusSCADA",logTag+ex.toString());
				angleSpinner.setSelection(0);
			}
			long viewHeight = scadaObject.getViewHeight();
			long viewWidth = scadaObject.getViewWidth();
			// At positions 1 and 3 the stored width is shown instead. For example, with angle 1,
			// width 200 and height 30, the field shows 200.
			long angle = angleSpinner.getSelectedItemPosition();
	 		long newHeight = viewHeight;
	  		if(angle == 1 || angle == 3)
	  			newHeight = viewWidth;
			viewHeightEdit.setText(Long.toString(newHeight));
		}	
		selectColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getColorB()));
	}
   
    @Override
    protected final void fillObject()
    {
    	Log.v("TeslaModbusSCADA",logTag+"FillObject");
    	super.fillObject();
    	// Rechecking first clears a checkbox the current address no longer supports, before its
    	// state becomes the flag.
    	updateEightBitsState();
    	if(viewHeightEdit.getText().toString().equals(""))
		{
    		scadaObject.setViewHeight(10);
    		scadaObject.setViewWidth(10);
		}
		else
		{
			// Width and height are both taken from the one height field. An empty field gives a 10
			// by 10 view.
			scadaObject.setViewHeight(Long.parseLong(viewHeightEdit.getText().toString()));
			scadaObject.setViewWidth(Long.parseLong(viewHeightEdit.getText().toString()));
		} 	
    	
    	if(numLetEdit.getText().toString().equals(""))
    		scadaObject.setParam("1");
		else
			scadaObject.setParam(numLetEdit.getText().toString());
    	
    	scadaObject.setAngle(angleSpinner.getSelectedItemPosition());
    	int flag = 0;
    	if(eightBitsCheckBox.isChecked())flag = 1;
    	scadaObject.setFlag(Integer.toString(flag));
    }
    
	/** saveResult assembles the result and supplies the data to be saved back with the object record.  **/
    @Override
    protected final void saveResult ()
    {
    	Log.v("TeslaModbusSCADA",logTag+"FillResult");
    	super.saveResult();
    	int NumLetters = 0;
    	try{
    		NumLetters = Integer.parseInt(numLetEdit.getText().toString());
    	} catch (NumberFormatException ex) {
    		Log.e("TeslaModbusSCADA",logTag+ex.toString());
    		return;
    	}
    	
    	if(eightBitsCheckBox.isChecked())
    		NumLetters = (int)Math.ceil(NumLetters / 2.0);
    
    	   if(NumLetters == 0)
    	   {
    		   return;
    	   }

    	   DataPointer p = null;
		   try{
			   p = TagData.parseAddress(valueNodeIdField.getText().toString());	
			   if(p == null)
				   return;
    		   }catch (Exception e) {
    			   Log.e("TeslaModbusSCADA",logTag+e.toString());
    			       			   return;
    		   }
     		int index = p.getOffset();
    		DataArea area = p.getArea();
    		if(area.getPointType() == 1 || area.getPointType() == 2)
    			return;
    		int type = p.getDataType();
    		if(type == 1) 
    			return;
    		

    	   // Tag i points at offset index+i in the same area and type. For example, offset 100 and
    	   // 3 tags give 100, 101 and 102.
    	   for(int i=0;i<NumLetters;i++)
    	   {
    	   		TagRecord newTag = new TagRecord();		   
    	   		newTag.setObjectId(scadaObject.getId());
    	   		newTag.setName("value" + Integer.toString(i)); 
    	   		newTag.setNodeId(TagData.formatAddress(new DataPointer(area, index + i, type)));
    	   		
       		    // The display cursor is reopened on every pass. If the spinner position has no
       		    // matching row, the server id is left unset.
       		    Cursor servers=DisplayHelper.getAllDisplays(this);
    	    	if (servers.moveToPosition(serverSpinner.getSelectedItemPosition()))
    	    	{
    	    		long id = servers.getLong(servers.getColumnIndex("_id"));
    	    		newTag.setServerId(id);
    	    	}
    	    	servers.close();
    	    	
    			Cursor tags = TagHelper.getCursorByObjectId(this, scadaObject.getId());
    			// Existing rows are reused by cursor position, not by name, so row i is updated in
    			// place and a missing row is inserted. The new id comes from the second path
    			// segment of the returned URI.
    			if(tags.moveToPosition(i))
    			{
    				newTag.setId(tags.getLong(tags.getColumnIndex("_id")));
		    		TagHelper.updateTag(this,  newTag);
    			}
    			else 
    			{
    				Uri tid = TagHelper.insertTag(this, newTag); 
    				newTag.setId(Long.parseLong(tid.getPathSegments().get(1)));
    			}
    			tags.close();
     		}

		   // remove the tags left over beyond the new letter count
		   Cursor tags = TagHelper.getCursorByObjectId(this, scadaObject.getId());
		   // When the object has no more than NumLetters rows, this moves past the end and the
		   // loop deletes nothing.
		   tags.moveToPosition(NumLetters);
		   while(!tags.isAfterLast())
		   {
			   TagHelper.deleteTag(this, tags.getLong(tags.getColumnIndex("_id")));
			   tags.moveToNext();
		   }
		   tags.close();
     }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     
      super.onActivityResult(requestCode, resultCode, data);
     
      // Request 0 is the address picker started from the node id button. On OK, the names are
      // reloaded before selecting the returned server id, then the returned pointer is shown and
      // the checkbox is rechecked.
      switch(requestCode) {
      case 0:
       if(resultCode == Activity.RESULT_OK){
    	   loadServerNames();
    	   selectServerById(data.getLongExtra("serverid", 0));
    	   valueNodeIdField.setText(data.getStringExtra("pointer"));
    	   updateEightBitsState();
    	   break;
       }
      }
     }
    
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// The color dialog starts from the current colorB, and its result comes back through
		// onColorChanged.
		if(view == findViewById(R.id.selecttextcolor))
		{
			ColorDialog selectColorDialog = new ColorDialog(this, this,scadaObject.getColorB());
			selectColorDialog.show();
		}
		
	   if(view == findViewById(R.id.nodeid_btn))
	   {  
		 // Passes the current address and a page count of 1. Request code 0 routes the reply to
		 // onActivityResult.
		 Intent in = new Intent(this, TagProvider.class);
		 in.putExtra("pointer", valueNodeIdField.getText().toString());
		 in.putExtra("pagecount", 1);
	     startActivityForResult(in, 0);
	   }
	}

	@Override
	public void onFocusChange(View arg0, boolean arg1) {
		// Runs on both gaining and losing focus, so edits typed into the address field update the
		// checkbox once focus moves away.
		updateEightBitsState();
	}
}
