/*
 * Activity that creates or edits a tag of type DbTag.tagType from a form with these settings: a
 * name, a primary type, history with a store period, and an optional binding to a server node.
 * onCreate builds the spinners and loads the server list before filling the form, so selectServer
 * has items to match. The form is filled from the tag whose "id" extra is non-zero, and a
 * successful load sets editing, which makes saving update rather than insert. Several settings
 * live in generic columns: handle holds the type position, subscriptionid the history flag, tagmax
 * the binding flag, hihi write-only, and tagmin the server id. The store period is written through
 * setExtraTags and read back from res2. The node picker (TagProvider, request 0) returns a server
 * id and pointer that refill the form.
 */
package modbus.tesla.scada.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import modbus.tesla.client.DbTag;
import modbus.tesla.provider.DisplayHelper;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagColumns;
import modbus.tesla.provider.TagRecord;
import modbus.tesla.scada.R;
import modbus.tesla.scada.TagProvider;
import modbus.tesla.util.UiEffects;

public class UDTSettings extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
	EditText nameText, nodeIdText;
	Spinner typeSpinner, storePeriodSpinner,serverSpinner;
	CheckBox historyCheck, bindTagCheck, writeOnlyCheck;
	Button nodeIdButton, loginButton, cancelButton;
	TextView nodeIdLabel;
	/**
	 * Holds display names in the order returned by DisplayHelper.getAllDisplays; onClick and
	 * selectServer map spinner positions to cursor rows by relying on that order staying the same.
	 */
	ArrayAdapter serverAdapter;
	boolean editing;
	/**
	 * The record that is saved; its id is set only when an existing tag was loaded, which lets
	 * updateTag find it.
	 */
	TagRecord settingsRecord=new TagRecord();
	private final String logTag="UDTSettings";

	/**
	 * Clearing first lets this be called again after the picker returns without duplicating
	 * entries.
	 */
	private void loadServers(){
		serverAdapter.clear();
		Cursor cursor=DisplayHelper.getAllDisplays(this);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			serverAdapter.add(cursor.getString(cursor.getColumnIndex("display")));
		}
		cursor.close();
	}
	/**
	 * Linear scan over the same query loadServers uses; the cursor position equals the adapter
	 * position. If no row matches, the current selection is left as is.
	 */
	private void selectServer(long display){
		Cursor cursor=DisplayHelper.getAllDisplays(this);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			if(display==cursor.getLong(cursor.getColumnIndex("_id"))){
				serverSpinner.setSelection(cursor.getPosition());
				break;
			}
		}
		cursor.close();
	}
	/**
	 * Node-binding controls appear only when binding is checked, and the store-period spinner only
	 * when history is checked.
	 */
	private void updateVisibility(){
		if(!bindTagCheck.isChecked()){
			nodeIdLabel.setVisibility(View.GONE);
			nodeIdButton.setVisibility(View.GONE);
			serverSpinner.setVisibility(View.GONE);
			nodeIdText.setVisibility(View.GONE);
			writeOnlyCheck.setVisibility(View.GONE);
		}
		else{
			nodeIdLabel.setVisibility(View.VISIBLE);
			nodeIdButton.setVisibility(View.VISIBLE);
			serverSpinner.setVisibility(View.VISIBLE);
			nodeIdText.setVisibility(View.VISIBLE);
			writeOnlyCheck.setVisibility(View.VISIBLE);
		}
		if(historyCheck.isChecked()){
			storePeriodSpinner.setVisibility(View.VISIBLE);
		}else{
			storePeriodSpinner.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 0 is handled, and a cancelled picker changes nothing; the list is reloaded
		// so the adapter and the cursor scanned by selectServer hold the same rows.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				loadServers();
				selectServer(data.getLongExtra("serverid", 0));
				nodeIdText.setText(data.getStringExtra("pointer"));
				break;
			}
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		updateVisibility();
	}
	@Override
	public void onClick(View view){
		UiEffects.playButtonPress();
		if(view==findViewById(R.id.login)){
			settingsRecord.setName(nameText.getText().toString());
			// The spinner position itself is stored as the primary type, so reordering
			// R.array.UDTType would change what saved values mean.
			settingsRecord.setHandle(typeSpinner.getSelectedItemPosition());//UDT primary type
			settingsRecord.setSubscriptionId(historyCheck.isChecked()?1:0);
			settingsRecord.setType(DbTag.tagType);
			settingsRecord.setTagMax(bindTagCheck.isChecked()?1:0);
			settingsRecord.setHihi(writeOnlyCheck.isChecked()?1:0);
			settingsRecord.setNodeId(nodeIdText.getText().toString());
			settingsRecord.setExtraTags(Integer.toString(storePeriodSpinner.getSelectedItemPosition()));
			Cursor cursor=DisplayHelper.getAllDisplays(this);
			// The server id is taken from the cursor row at the spinner's position. With no
			// servers the position is invalid, moveToPosition fails, and tagMin keeps its previous
			// value.
			if(cursor.moveToPosition(serverSpinner.getSelectedItemPosition())){
				settingsRecord.setTagMin(cursor.getLong(cursor.getColumnIndex("_id")));
			}				
			cursor.close();
			// Edits skip the duplicate-name check and close right away.
			if (editing) {
				TagHelper.updateTag(this, settingsRecord);
				finish();
			} else {
				//check for duplicate name
				String name=nameText.getText().toString();
				long type=DbTag.tagType;
				Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorByNameAndType "+name+" "+Long.toString(type));
				String[] selectionArgs={name, Long.toString(type)};
				// A new tag is rejected when a tag with the same name and type already exists; the
				// toast is shown and the activity stays open so the name can be changed.
				Cursor dupCursor=getContentResolver().query(TagColumns.CONTENT_URI, null, "name=? AND type=?", selectionArgs, null);
				boolean nameExists=dupCursor.moveToFirst();
				dupCursor.close();
				if(nameExists){
					Toast.makeText(this, R.string.warning_tagname_exists, Toast.LENGTH_LONG).show();
				}
				else{
					TagHelper.insertTag(this, settingsRecord);
					finish();
				}
			}

		}
		if(view==findViewById(R.id.cancel)){
			finish();
		}
		// Passes the current node id and a page count of 1 to the picker; its answer arrives in
		// onActivityResult under request 0.
		if (view == findViewById(R.id.nodeid_btn)) {
			Intent myintent = new Intent(this, TagProvider.class);
			myintent.putExtra("pointer", nodeIdText.getText().toString());
			myintent.putExtra("pagecount", 1);
			startActivityForResult(myintent, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		Log.v("TeslaModbusSCADA", logTag+"onCreate");
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.udt_settings);
		nameText=(EditText)findViewById(R.id.udtname);
		typeSpinner=(Spinner)findViewById(R.id.udttype);
		historyCheck=(CheckBox)findViewById(R.id.history);
		storePeriodSpinner=(Spinner)findViewById(R.id.spinner_storeperiod);
		bindTagCheck=(CheckBox)findViewById(R.id.bindtag);
		writeOnlyCheck=(CheckBox)findViewById(R.id.writeonly);
		nodeIdLabel=(TextView)findViewById(R.id.textnodeid);
		nodeIdButton=(Button)findViewById(R.id.nodeid_btn);
		serverSpinner=(Spinner)findViewById(R.id.spinner_server);
		nodeIdText=(EditText)findViewById(R.id.valuenodeid);
		
		//about log storage choices
		ArrayAdapter<CharSequence>adapter=ArrayAdapter.createFromResource(this,R.array.StorePeriod,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		storePeriodSpinner.setAdapter(adapter);
		//about UDT primary type
		adapter=ArrayAdapter.createFromResource(this,R.array.UDTType,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		//about server choices
		serverAdapter= new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serverSpinner.setAdapter(serverAdapter);
		// Servers are loaded before the form is filled, so selectServer can find the stored
		// server's position.
		loadServers();
		loginButton=(Button)findViewById(R.id.login);
		cancelButton=(Button)findViewById(R.id.cancel);
		loginButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		nodeIdButton.setOnClickListener(this);
		typeSpinner.setOnItemSelectedListener(this);
		bindTagCheck.setOnCheckedChangeListener(this);
		historyCheck.setOnCheckedChangeListener(this);
		
		//fill form
		Log.v("TeslaModbusSCADA", logTag+"FillForm");
		Bundle extras=getIntent().getExtras(); 
		// With no extras or an id of 0, editing stays false and saving inserts a new tag.
		if (extras!=null) {
			long id=extras.getLong("id");
			if (id==0) {
				editing=false;
			} else {
				Cursor cursor=TagHelper.getCursorById(this, id);
				// If the id has no row, editing stays false and saving inserts rather than
				// updates.
				if(cursor.moveToFirst()) {
					settingsRecord.setId(id);
					nameText.setText(cursor.getString(cursor.getColumnIndex("name")));
					typeSpinner.setSelection(cursor.getInt(cursor.getColumnIndex("handle")));
					if(cursor.getInt(cursor.getColumnIndex("subscriptionid"))!=0) {
						historyCheck.setChecked(true);
					}
					// A missing or non-numeric res2 value leaves the period at position 0, since
					// parseInt throws NumberFormatException for both.
					int savedPeriod =0; 
					try {
						savedPeriod =Integer.parseInt(cursor.getString(cursor.getColumnIndex("res2")));
					} catch(NumberFormatException e) {
						Log.e("TeslaModbusSCADA", "MultiTagSettingsAdapter: "+e.toString());
					}
					storePeriodSpinner.setSelection(savedPeriod);
					if(cursor.getInt(cursor.getColumnIndex("tagmax"))!=0) {
						bindTagCheck.setChecked(true);
					}
					if(cursor.getInt(cursor.getColumnIndex("hihi"))!=0) {
						writeOnlyCheck.setChecked(true);
					}
					nodeIdText.setText(cursor.getString(cursor.getColumnIndex("nodeid")));
					selectServer(cursor.getLong(cursor.getColumnIndex("tagmin")));
					editing=true;
				}
				cursor.close();
			}
		}
		// Called once after loading, because the checkbox listeners fire only when a state
		// actually changes.
		updateVisibility();
	}
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id){
		if(pos>0){
			historyCheck.setEnabled(true);
		}else{
			historyCheck.setEnabled(false);
			historyCheck.setChecked(false);
		}
	}
	@Override
	public void onNothingSelected(AdapterView parent) {
		//Do nothing.
	}
}
