/*
 * Settings screen for an event tag triggered by a value. The chosen action index is stored in
 * handle, the trigger value as text in typeId, and the type is fixed at 2. ON and OFF captions are
 * stored as tag values under "true" and "false". saveForm sets these fields before the base save,
 * then attaches the captions and writes each one, updating or inserting according to the inherited
 * existing flag.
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

public class ValueEventTagSettings extends EventTagSettings{
	Spinner actionSpinner;
	EditText valueEventText,onTextEdit,offTextEdit;
	private final String logTag="BoolEventTagSettings:";
	@Override
	protected final void initViews(){
			Log.v("TeslaModbusSCADA", logTag+"Init");
			setContentView(R.layout.value_event_settings);
			super.initViews();
			actionSpinner=(Spinner)findViewById(R.id.event_action);
			onTextEdit=(EditText)findViewById(R.id.on_text);
			offTextEdit=(EditText)findViewById(R.id.off_text);
			ArrayAdapter<CharSequence>adapter=ArrayAdapter.createFromResource(this,R.array.ActionType,android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			actionSpinner.setAdapter(adapter);
			valueEventText=(EditText)findViewById(R.id.valueevent);
	}
	@Override
	protected final void fillForm(){
		Log.v("TeslaModbusSCADA", logTag+"FillForm");
		super.fillForm();
		// A tag id of 0 means a new tag: first action, trigger value "0", and the default
		// captions.
		if(tagObject.getId()==0){
			actionSpinner.setSelection(0);
			valueEventText.setText("0");
			onTextEdit.setText("EVENT ON");
			offTextEdit.setText("EVENT OFF");
		}else{
			// The handle is narrowed to int to serve as the spinner position of the action; typeId
			// holds the trigger value as text.
			actionSpinner.setSelection((int)tagObject.getHandle());
			valueEventText.setText(tagObject.getTypeId());
			Cursor cursor=TagValueHelper.getCursorByTagIdAndValue(this, tagObject.getId(), "false");
			if(cursor.moveToFirst()){
				offTextEdit.setText(cursor.getString(cursor.getColumnIndex("valuetext")));
			}
			// Each caption lookup uses its own cursor, closed before the next query; a missing row
			// leaves the default text in place.
			cursor.close();
			cursor=TagValueHelper.getCursorByTagIdAndValue(this, tagObject.getId(), "true");
			if(cursor.moveToFirst()){
				onTextEdit.setText(cursor.getString(cursor.getColumnIndex("valuetext")));
			}
			cursor.close();
		}
	}

	@Override
	protected final boolean saveForm(){
		Log.v("TeslaModbusSCADA", logTag+"FillObject");
		// These fields are set before super.saveForm() so they are already on tagObject when the
		// base save writes it.
		tagObject.setHandle(actionSpinner.getSelectedItemPosition());
		tagObject.setTypeId(valueEventText.getText().toString());
		tagObject.setType(2);

		super.saveForm();

		// tagObject.getId() is read after super.saveForm(), so the captions attach to the id as
		// it stands after the base save.
		TagValueRecord TagValue1=new TagValueRecord();//false text TagValue
		TagValue1.setTagValue("false");
		TagValue1.setValueText(offTextEdit.getText().toString());
		pendingValues.add(TagValue1);
		TagValueRecord TagValue2=new TagValueRecord();//true text TagValue
		TagValue2.setTagValue("true");
		TagValue2.setValueText(onTextEdit.getText().toString());
		pendingValues.add(TagValue2);
		if(!pendingValues.isEmpty()){
			// Every queued value, including any the base class added, gets the current tag id. It
			// is then updated when existing is true and inserted otherwise.
			for (TagValueRecord value : (List<TagValueRecord>) pendingValues) {
				value.setTagId(tagObject.getId());
				if(existing){
					TagValueHelper.updateTagValue(this, value);
				}else{
					TagValueHelper.insertTagValue(this, value);
				}
			}
		}
		return true;
	}

}
