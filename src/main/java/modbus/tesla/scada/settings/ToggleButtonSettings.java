/*
 * Settings screen for a toggle-button object. It sets up the form, fills it from the stored object
 * or from defaults, and writes it back along with two captions tied to the tag values "false" and
 * "true". setContentView runs before super.initViews(), so any findViewById in the base class
 * resolves against this layout. Colour picking happens in two steps: onClick opens a ColorDialog
 * and records which colour is being picked in pickingBackground, and onColorChanged reads that
 * flag to store the result. The result goes to the back or fore colour as "a,r,g,b" text.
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

public class ToggleButtonSettings extends ObjectTagSettings{
	EditText viewWidth, viewHeight, unpressedText, selectedText;
	Button backColorButton,textColorButton;
	/**
	 * Set by onClick when a dialog opens and read by onColorChanged to route the picked colour, so
	 * the two must agree on which button was pressed last.
	 */
	boolean pickingBackground;
	private final String tagPrefix="ToggleButtonSettings:";
	@Override
	protected final void initViews(){
		Log.v("TeslaModbusSCADA", tagPrefix+"Init");
		setContentView(R.layout.toggle_button_settings);
		super.initViews();
		objectType=5;//toggle button
		unpressedText =(EditText)findViewById(R.id.unpressed_text);
		selectedText=(EditText)findViewById(R.id.selected_text);
		backColorButton =(Button)findViewById(R.id.selectbackcolor);
		textColorButton=(Button)findViewById(R.id.selecttextcolor);
		viewWidth=(EditText)findViewById(R.id.viewwidth);
		viewHeight=(EditText)findViewById(R.id.viewheight);
		backColorButton.setOnClickListener(this);
		textColorButton.setOnClickListener(this);
	}
	@Override
	public final void onColorChanged(int red0, int red, int green, int blue) { 
		if(pickingBackground){
			scadaObject.setBackColor(red0+","+red+","+green+","+blue);
			backColorButton.setBackgroundColor(Color.argb(red0,red, green, blue));
		}else{
			scadaObject.setForeColor(red0+","+red+","+green+","+blue);
			textColorButton.setBackgroundColor(Color.argb(red0,red, green, blue));
		}
    }
	@Override
	protected final void fillForm(){
		Log.v("TeslaModbusSCADA", tagPrefix+"FillForm");
		super.fillForm();
		// An id of 0 means the object has not been saved yet: defaults are 80x80, captions OFF/ON,
		// a grey background and green text.
		if(scadaObject.getId() == 0){
			viewWidth.setText("80");
			viewHeight.setText("80");
			unpressedText.setText("OFF");
			selectedText.setText("ON");
			scadaObject.setBackColor("255,200,200,200");
			scadaObject.setForeColor("255,0,255,0");
		}else{	
			viewWidth.setText(Long.toString(scadaObject.getWidth()));
			viewHeight.setText(Long.toString(scadaObject.getHeight()));
			// Captions are looked up only when the object has a tag named "value"; the two lookups
			// themselves key on the inherited tag's id.
			Cursor tagCursor=TagHelper.getCursorByObjectIdAndTagName(this, scadaObject.getId(), "value");
			if(tagCursor.moveToFirst()){
				Cursor cursor=TagValueHelper.getCursorByTagIdAndValue(this, tag.getId(), "false");
				// If no caption row exists, the field keeps the text it already had.
				if(cursor.moveToFirst()){
					unpressedText.setText(cursor.getString(cursor.getColumnIndex("valuetext")));
				}
				cursor.close();
				cursor=TagValueHelper.getCursorByTagIdAndValue(this, tag.getId(), "true");
				if(cursor.moveToFirst()){
					selectedText.setText(cursor.getString(cursor.getColumnIndex("valuetext")));
				}
				cursor.close();
			}
			tagCursor.close();
		}
		// Runs for both new and existing objects, so the buttons preview either the defaults set
		// above or the loaded colours.
		backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
		textColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));	
	}
	@Override
	protected final void fillObject(){
		Log.v("TeslaModbusSCADA", tagPrefix+"FillObject");
		super.fillObject();
		// An empty width falls back to 80, and non-numeric text makes parseInt throw; only the
		// upper bound is clamped, so "1500" saves 1000 while a negative value passes.
		if(viewWidth.getText().toString().equals("")==true){
			scadaObject.setWidth(80);
		}else{
			scadaObject.setWidth(Integer.parseInt(viewWidth.getText().toString()));	
		}
		if(scadaObject.getWidth()>1000){
			scadaObject.setWidth(1000);
		}
		if(viewHeight.getText().toString().equals("")==true){
			scadaObject.setHeight(80);
		}else{
			scadaObject.setHeight(Integer.parseInt(viewHeight.getText().toString()));
		}
		if(scadaObject.getHeight()>1000){
			scadaObject.setHeight(1000);
		}
		// The two caption records are queued on pointerList without a tag id; the false value
		// carries the unpressed text and the true value the selected text.
		TagValueRecord TagValue1=new TagValueRecord();//false text TagValue
		TagValue1.setTagValue("false");
		TagValue1.setValueText(unpressedText.getText().toString());
		pointerList.add(TagValue1);
		TagValueRecord TagValue2=new TagValueRecord();//true text TagValue
		TagValue2.setTagValue("true");
		TagValue2.setValueText(selectedText.getText().toString());
		pointerList.add(TagValue2);
	}
	@Override
	public void onClick(View view){
		super.onClick(view);
		// ColorDialog.show() does not block, and the flag is set before the user can pick, so
		// onColorChanged sees the right target.
		if(view==findViewById(R.id.selectbackcolor)){
			new ColorDialog(this, this, scadaObject.getBackColor()).show();
			pickingBackground=true;
		}
		if(view==findViewById(R.id.selecttextcolor)){
			new ColorDialog(this, this, scadaObject.getForeColor()).show();
			pickingBackground=false;
		}
	}

}
