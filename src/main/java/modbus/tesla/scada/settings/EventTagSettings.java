/*
 * Provides an edit screen for an event tag: a node id, a name, a server chosen from a spinner, and
 * latitude/longitude stored as separate tag values. onCreate builds the views and the server list
 * in initViews, then fillForm either sets new-tag defaults or loads an existing tag and its
 * coordinate values. The node id and coordinates can be picked in child activities whose results
 * come back through onActivityResult under request codes 0 and 1. Pressing OK runs saveForm, which
 * writes the tag first and then its coordinate values under the tag's id.
 */
package modbus.tesla.scada.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class EventTagSettings extends Activity implements View.OnClickListener {
	Button okButton;
	Button cancelButton;
	Spinner serverSpinner;
	EditText valueNodeIdText;
	EditText eventNameText;
	EditText longitudeText;
	EditText latitudeText;
	Button nodeIdButton;
	Button selectMapButton;

	TagRecord tagObject;

	/**
	 * True when the intent carried a non-zero id; saveForm then updates the tag instead of
	 * inserting it.
	 */
	boolean existing;
	/**
	 * Set when a stored latitude or longitude value was found; saveForm then updates both
	 * coordinate values instead of inserting them.
	 */
	boolean hasCoordinates;
	private final String logTag = "EventTagSettings:";
	ArrayAdapter serverAdapter;
	/**
	 * Tag values gathered during saveForm and written once the tag id is known.
	 */
	List pendingValues;

	/**
	 * Spinner positions are cursor positions plus one, because position 0 is the UDT item; a
	 * server at cursor row 2 is selected at position 3.
	 */
	private void selectServer(long serverId) {
		Cursor cursor = DisplayHelper.getAllDisplays(this);
		cursor.moveToFirst();
		// Each non-matching row resets the selection to 0, so an unknown id ends on the UDT item,
		// while a match breaks out of the loop. An empty cursor leaves the selection unchanged.
		while (cursor.isAfterLast() == false) {
			if (serverId == cursor.getLong(cursor
					.getColumnIndex("_id"))) {
				// add 1 as the initial position is occupied by the UDT item
				serverSpinner.setSelection(cursor.getPosition() + 1);
				break;
			} else {
				// if we can't find the server set to the UDT item
				serverSpinner.setSelection(0);
			}
			cursor.moveToNext();
		}
		cursor.close();
	}

	private void loadServers() {
		// The list is rebuilt from scratch, so calling this again after a child activity adds no
		// duplicate entries.
		serverAdapter.clear();
		// add UDT item every time (and do it first)
		serverAdapter.add(getString(R.string.udt_title));
		Cursor cursor = DisplayHelper.getAllDisplays(this);
		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			serverAdapter.add(cursor.getString(cursor
					.getColumnIndex("display")));
			cursor.moveToNext();
		}
		cursor.close();
	}

	protected void initViews() {
		Log.v("TeslaModbusSCADA", "EventTagSettings:Init");

		// Created here because fillForm and saveForm both write into this record.
		tagObject = new TagRecord();
		pendingValues = new ArrayList();

		valueNodeIdText = (EditText) findViewById(R.id.valuenodeid);
		nodeIdButton = (Button) findViewById(R.id.nodeid_btn);
		eventNameText = (EditText) findViewById(R.id.eventname);
		selectMapButton = (Button) findViewById(R.id.select_map_btn);
		selectMapButton.setOnClickListener(this);
		longitudeText = (EditText) findViewById(R.id.longitude);
		latitudeText = (EditText) findViewById(R.id.latitude);

		nodeIdButton.setOnClickListener(this);

		serverSpinner = (Spinner) findViewById(R.id.spinner_server);

		// initialise accept/cancel buttons
		okButton = (Button) findViewById(R.id.view_ok);
		cancelButton = (Button) findViewById(R.id.view_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		serverAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item);
		serverAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serverSpinner.setAdapter(serverAdapter);
		loadServers();
	}

	protected void fillForm() {
		Log.v("TeslaModbusSCADA", "EventTagSettings:FillForm");
		Bundle bundle = this.getIntent().getExtras();

		// With no extras the form keeps its blank fields, and existing stays false, so saving
		// inserts a new tag.
		if (bundle != null) {
			tagObject.setId(bundle.getLong("id"));

			if (tagObject.getId() == 0) {
				eventNameText.setText("Event");
				serverSpinner.setSelection(0);
				existing = false;
			} else {
				existing = true;
				Cursor cursor = TagHelper.getCursorById(this,
						tagObject.getId());
				// If no row has this id, the fields stay blank but existing is still true, so
				// saving goes to update.
				if (cursor.moveToFirst()) {
					valueNodeIdText
							.setText(cursor.getString(cursor
									.getColumnIndex("nodeid")));
					selectServer(cursor.getLong(cursor
							.getColumnIndex("serverid")));
					eventNameText.setText(cursor.getString(cursor
							.getColumnIndex("name")));
					tagObject.setTypeId(cursor.getString(cursor
							.getColumnIndex("typeid")));
					tagObject.setHandle(cursor.getLong(cursor
							.getColumnIndex("handle")));

					// Coordinates are stored as tag values keyed "latitude" and "longitude", and
					// each value's text is read from its valuetext column.
					Cursor latitudeCursor = TagValueHelper
							.getCursorByTagIdAndValue(this,
									tagObject.getId(), "latitude");
					if (latitudeCursor.moveToFirst()) {
						latitudeText.setText(latitudeCursor
								.getString(latitudeCursor
										.getColumnIndex("valuetext")));
						hasCoordinates = true;
					}
					latitudeCursor.close();

					Cursor longitudeCursor = TagValueHelper
							.getCursorByTagIdAndValue(this,
									tagObject.getId(), "longitude");
					if (longitudeCursor.moveToFirst()) {
						longitudeText.setText(longitudeCursor
								.getString(longitudeCursor
										.getColumnIndex("valuetext")));
						hasCoordinates = true;
					}
					longitudeCursor.close();
				}
				cursor.close();

			}
		}
	}

	protected boolean saveForm() {
		Log.v("TeslaModbusSCADA", "EventTagSettings:FillResult");
		tagObject.setNodeId(valueNodeIdText.getText().toString());
		tagObject.setObjectId(0);
		tagObject.setName(eventNameText.getText().toString());
		tagObject.setEvent(1);

		// Position 0 (UDT) stores server id 0. Any other position maps back to the display row at
		// position minus one, the same offset selectServer and loadServers use.
		if (serverSpinner.getSelectedItemPosition() == 0) {
			tagObject.setServerId(0);
		} else {
			Cursor cursor = DisplayHelper.getAllDisplays(this);
			// If the list of displays has shrunk and the row is gone, the server id is left as it
			// was on tagObject.
			if (cursor.moveToPosition(serverSpinner
					.getSelectedItemPosition() - 1)) {
				tagObject.setServerId(cursor.getLong(cursor
						.getColumnIndex("_id")));
			}
			cursor.close();
		}

		if (existing) {
			Log.v("TeslaModbusSCADA", "EventTagSettings:update "
					+ tagObject.getId());
			TagHelper.updateTag(this, tagObject);
		} else {
			Log.v("TeslaModbusSCADA", "EventTagSettings:insert");
			Uri uri = TagHelper.insertTag(this, tagObject);
			// The second path segment of the URI returned by the insert is parsed as the new row
			// id, which the coordinate values below need as their tag id.
			tagObject.setId(Long.parseLong(uri.getPathSegments().get(1)));
		}

		// Empty text fields are still saved as values with empty text.
		TagValueRecord latitudeValue = new TagValueRecord();
		latitudeValue.setTagValue("latitude");
		latitudeValue.setValueText(latitudeText.getText().toString());
		pendingValues.add(latitudeValue);

		TagValueRecord longitudeValue = new TagValueRecord();
		longitudeValue.setTagValue("longitude");
		longitudeValue.setValueText(longitudeText.getText().toString());
		pendingValues.add(longitudeValue);

		if (!pendingValues.isEmpty()) {
			for (Iterator i = pendingValues.iterator(); i.hasNext();) {
				TagValueRecord value = (TagValueRecord) i.next();
				value.setTagId(tagObject.getId());

				// One flag decides for both values, so if only one coordinate was stored before,
				// both are sent as updates.
				if (hasCoordinates) {
					TagValueHelper.updateTagValue(this, value);
				} else {
					TagValueHelper.insertTagValue(this, value);
				}
			}
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case (0):
				// here is where we get the return value from the tagprovider
				loadServers();
				// The picker may have created a server, so the list is reloaded before the
				// returned id is selected.
				selectServer(intent.getLongExtra("serverid", 0));
				valueNodeIdText.setText(intent.getStringExtra("pointer"));
				break;
			case (1):
				// The map returns integer millionths of a degree, so 51500000 becomes 51.5 in the
				// text field.
				double latitude = (double) intent.getIntExtra("latitude", 0);
				double longitude = (double) intent.getIntExtra("longitude", 0);
				latitudeText.setText(Double.toString(latitude / 1E6));
				longitudeText.setText(Double.toString(longitude / 1E6));
				break;
			default:
				// do nothing
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// These defaults of 0 are sent to the map when either field is empty or fails to parse.
		double longitude = 0;
		double latitude = 0;
		// Each branch compares the clicked view with a freshly looked-up view, so only the branch
		// for the clicked button runs.
		if (v == findViewById(R.id.nodeid_btn)) {
			Intent myIntent = new Intent(EventTagSettings.this,
					TagProvider.class);
			myIntent.putExtra("pointer", valueNodeIdText.getText().toString());
			myIntent.putExtra("pagecount", 2);
			startActivityForResult(myIntent, 0);
		}

		if (v == findViewById(R.id.select_map_btn)) {
			Intent myIntent = new Intent(EventTagSettings.this,
					MapSettings.class);

			if (!longitudeText.getText().toString().equals("")
					&& !latitudeText.getText().toString().equals("")) {
				// Longitude is parsed first; if latitude then fails, the parsed longitude is still
				// sent and latitude stays 0.
				try {
					longitude = Double.parseDouble(longitudeText.getText()
							.toString());
					latitude = Double.parseDouble(latitudeText.getText()
							.toString());
				} catch (NumberFormatException e) {
					Log.e("TeslaModbusSCADA", logTag + e.toString());
				}
			}

			myIntent.putExtra("dlong", longitude);
			myIntent.putExtra("dlat", latitude);
			startActivityForResult(myIntent, 1);
		}

		if (v == findViewById(R.id.view_ok)) {
			if (saveForm()) {
				finish();
			}
		}
		if (v == findViewById(R.id.view_cancel)) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("TeslaModbusSCADA", "EventTagSettings:onCreate");
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before any content is set. initViews
		// must run before fillForm, because fillForm writes into the views and tagObject created
		// there.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initViews();
		fillForm();
	}
}
