/*
 * Edits an object (type 4) that shows text A or text B, each with its own color. fillForm sets
 * defaults for a new object (id 0), or it reads the two value records of the "value" tag, keyed
 * "false" and "true". fillObject caps the height at 200 and queues both records in pointerList for
 * saving. onClick records which color button opened the dialog, and onColorChanged uses that to
 * write colorA or colorB.
 */
package modbus.tesla.scada.settings;

import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.provider.TagValueRecord;
import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class ValueTextSettings extends ObjectTagSettings {

	private final String logTag = "ValueTextSettings:";
	/**
	 * True when the A button opened the color dialog and false for B, which decides the field the
	 * dialog's result updates.
	 */
	boolean colorASelected;
	EditText aTextEdit;
	EditText bTextEdit;
	EditText aValueEdit;
	EditText bValueEdit;
	EditText viewHeightEdit;
	Button bColorButton;
	Button aColorButton;

    @Override
    protected final void initViews ()
    {
    	Log.v("TeslaModbusSCADA",logTag+"Init");
        setContentView(R.layout.value_text_settings);
        super.initViews();
        
        // Set after super.initViews, so this type is what the object carries from then on.
        this.objectType = 4L;
        
        this.aTextEdit = (EditText)this.findViewById(R.id.a_text);
        this.bTextEdit = (EditText)this.findViewById(R.id.b_text);
        this.aValueEdit = (EditText)this.findViewById(R.id.a_value);
        this.bValueEdit = (EditText)this.findViewById(R.id.b_value);
        this.aColorButton = (Button)this.findViewById(R.id.textacolor);
        this.bColorButton = (Button)this.findViewById(R.id.textbcolor);
        this.viewHeightEdit = (EditText)this.findViewById(R.id.viewheight);
        
        aColorButton.setOnClickListener(this);
        bColorButton.setOnClickListener(this);
    }    
    
   	@Override
   	public final void onColorChanged(int color, int red, int green, int blue)
   	{
   		if(colorASelected)
   		{
    	// Both colors use the "alpha,red,green,blue" string that fillForm turns back into a button
    	// color.
    	scadaObject.setColorA(color + "," + red + "," + green + "," + blue);	
    	aColorButton.setBackgroundColor(Color.argb(color, red, green, blue));  
   		}
   		else
   		{
    	scadaObject.setColorB(color + "," + red + "," + green + "," + blue);	
    	bColorButton.setBackgroundColor(Color.argb(color, red, green, blue));  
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
    		viewHeightEdit.setText("30");
    		aTextEdit.setText("A");
    		bTextEdit.setText("B");
    		aValueEdit.setText("0");
    		bValueEdit.setText("1");
    		// A and B start with the same color, "255,0,0,255".
    		scadaObject.setColorA("255,0,0,255");
    		scadaObject.setColorB("255,0,0,255");
		}
		else
		{
			viewHeightEdit.setText(Long.toString(scadaObject.getViewHeight()));
			// This cursor only confirms that the "value" tag exists. The value lookups use the
			// inherited tag id, not this row.
			Cursor tags=TagHelper.getCursorByObjectIdAndTagName(this, scadaObject.getId(), "value");
			if (tags.moveToFirst()) 
			{
				// The "false" record fills the A fields and the "true" record fills the B fields.
				// valuetext holds the text and res2 holds the value field.
				Cursor values=TagValueHelper.getCursorByTagIdAndValue(this, tag.getId(), "false");
	    		if (values.moveToFirst()) 
	    		{
	    			this.aTextEdit.setText(values.getString(values.getColumnIndex("valuetext")));
	    			this.aValueEdit.setText(values.getString(values.getColumnIndex("res2")));
	    		}
	    		values.close();
    			values=TagValueHelper.getCursorByTagIdAndValue(this, tag.getId(), "true");
	    		if (values.moveToFirst()) 
	    		{
	    			this.bTextEdit.setText(values.getString(values.getColumnIndex("valuetext")));
	    			this.bValueEdit.setText(values.getString(values.getColumnIndex("res2")));
	    		}
	    		values.close();
			}
			tags.close();
		}	
		aColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getColorA()));
		bColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getColorB()));
    }
    
    @Override
    protected final void fillObject()
    {
    	Log.v("TeslaModbusSCADA",logTag+"FillObject");
    	super.fillObject();
    	if(viewHeightEdit.getText().toString().equals(""))
		{
    		scadaObject.setViewHeight(10);
		}
		else
		{
			scadaObject.setViewHeight(Long.parseLong(viewHeightEdit.getText().toString()));
		}   
    	// For example, 350 becomes 200, and an empty field has already given 10.
    	if(scadaObject.getViewHeight() > 200)
    		scadaObject.setViewHeight(200);
    	
    	TagValueRecord tv = new TagValueRecord();
    	// These tag values, "false" and "true", are the same keys fillForm reads back.
    	tv.setTagValue("false");
    	tv.setValueText(aTextEdit.getText().toString());
    	tv.setRes2(aValueEdit.getText().toString());
    	pointerList.add(tv);
    	   	
    	TagValueRecord tv1 = new TagValueRecord();
    	tv1.setTagValue("true");
    	tv1.setValueText(bTextEdit.getText().toString());
    	tv1.setRes2(bValueEdit.getText().toString());
    	pointerList.add(tv1);
    	
    }

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view == findViewById(R.id.textacolor))
		{
			ColorDialog selectColorDialog = new ColorDialog(this, this,scadaObject.getColorA());
			selectColorDialog.show();
			// Dialog.show returns at once, so the flag is set before the user can pick a color and
			// trigger onColorChanged.
			colorASelected = true;
		}
		if(view == findViewById(R.id.textbcolor))
		{
			ColorDialog selectColorDialog = new ColorDialog(this, this,scadaObject.getColorB());
			selectColorDialog.show();
			colorASelected = false;
		}
	}

}
