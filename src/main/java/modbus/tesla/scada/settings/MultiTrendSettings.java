/*
 * Edits a multi-trend object (position, size, background color, time interval and number of plots)
 * and then saves the object and one tag row per plot. On creation it resets the static tag list
 * shared with MultiTagSettings. fillForm then either seeds defaults with one tag or loads the
 * stored object and its tag rows into that list. Changing the number spinner grows or trims the
 * list from its end. The OK button writes the object first, because every tag needs its id, and
 * then updates, inserts and deletes tag rows so that the stored set matches the list.
 */
package modbus.tesla.scada.settings;

import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import modbus.tesla.provider.DeviceConfig;
import modbus.tesla.provider.DisplayHelper;
import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagRecord;
import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

public class MultiTrendSettings extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, ColorChangeListener {
	EditText leftInput;
	EditText topInput;
	EditText widthInput;
	EditText heightInput;
	Button okButton;
	Button colorButton;
	Button cancelButton;
	Spinner intervalSpinner;
	Spinner numberSpinner;
	DeviceConfig scadaObject;
	/**
	 * True when the form was opened for a stored object, so OK updates rather than inserts.
	 */
	boolean isUpdate;
	private final String logTag = "MultiTrendSettings:";
	/**
	 * Number of plots in use; it equals the number spinner position plus one and the count of
	 * leading tag records that get saved.
	 */
	int plotCount;

	private void fillForm() {
		Log.v("TeslaModbusSCADA", logTag + "FillForm");
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			scadaObject.setId(extras.getLong("id"));
			scadaObject.setMode(extras.getInt("left"));
			scadaObject.setPolicy(extras.getInt("top"));
			scadaObject.setServerId(extras.getLong("screenid"));
			scadaObject
					.setTimeout(new Long(extras.getInt("typeid")));
			if (scadaObject.getId() == 0) {
				leftInput.setText(Integer.toString(scadaObject.getMode()));
				topInput.setText(Integer.toString(scadaObject.getPolicy()));
				isUpdate = false;
			} else {
				ObjectHelper.loadObjectRow(getActivity(), scadaObject);
				leftInput.setText(Integer.toString(scadaObject.getMode()));
				topInput.setText(Integer.toString(scadaObject.getPolicy()));
				isUpdate = true;
			}
		}
		// A zero id means a new object: defaults are 150 by 70, a grey background
		// "255,130,130,130" and one plot with a default tag.
		if (scadaObject.getId() == 0) {
			widthInput.setText("150");
			heightInput.setText("70");
			scadaObject.setSubnetMask("255,130,130,130");
			plotCount = 1;
			intervalSpinner.setSelection(0);
			addDefaultTag(0);
			isUpdate = false;
		} else {
			isUpdate = true;
			widthInput.setText(Long.toString(scadaObject.getPollInterval()));
			heightInput.setText(Long.toString(scadaObject.getRetryInterval()));
			// plotCount is set before the spinner selection, so a selection callback for position
			// plotCount-1 leaves the list unchanged.
			plotCount = (int)scadaObject.getDelay();
			numberSpinner.setSelection(plotCount - 1);
			// A description that is not a number only logs the error and leaves the interval
			// spinner where it was.
			try {
				intervalSpinner.setSelection(
						Integer.parseInt(scadaObject.getDescription()));
			} catch(NumberFormatException e) {
				Log.e("TeslaModbusSCADA",
					"MultiTrendSettings:" + e.toString());
			}
			Cursor c = TagHelper.getCursorByObjectId(
					getActivity(), scadaObject.getId());
			// Each stored tag row of this object is appended to the shared list in cursor order;
			// the save in onClick relies on the same order to match list entries to rows.
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				TagRecord t = new TagRecord();
				t.setNodeId(c.getString(
						c.getColumnIndex("nodeid")));
				t.setServerId(c.getLong(
						c.getColumnIndex("serverid")));
				t.setId(c.getLong(c.getColumnIndex("_id")));
				t.setSubscriptionId(c.getInt(c.getColumnIndex(
						"subscriptionid")));
				t.setValue(c.getString(c.getColumnIndex("value")));
				t.setName(c.getString(c.getColumnIndex("name")));
				t.setExtraTags(c.getString(c.getColumnIndex("res2")));
				MultiTagSettings.tags.add(t);
				c.moveToNext();
			}
			c.close();
		}
		// The stored "a,r,g,b" string is parsed back into a color for the button.
		colorButton.setBackgroundColor(
				ColorUtils.parseArgb(scadaObject.getSubnetMask()));
	}

	/**
	 * Appends one tag with defaults: the first display's id as server if there is one, the name
	 * "value" plus count, opaque green, and store period 0.
	 */
	private void addDefaultTag(int count) {
		TagRecord t = new TagRecord();
		Cursor servers = DisplayHelper.getAllDisplays(getActivity());
		if (servers.moveToPosition(0))
			t.setServerId(servers.getLong(servers
					.getColumnIndex("_id")));
		servers.close();
		t.setName("value" + count);
		t.setValue("255,0,255,0");
		t.setSubscriptionId(1);
		t.setExtraTags("0");
		MultiTagSettings.tags.add(t);
	}

	// Inflates the trend form, sets up its spinners and fills it.
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("TeslaModbusSCADA", logTag + "onCreateView");
		View view = inflater.inflate(
				R.layout.multitrend2_settings, null);

		leftInput = (EditText) view.findViewById(R.id.viewleft);
		topInput = (EditText) view.findViewById(R.id.viewtop);
		okButton = (Button) view.findViewById(R.id.view_ok);
		cancelButton = (Button) view.findViewById(R.id.view_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		colorButton = (Button) view.findViewById(R.id.selectbackcolor);
		colorButton.setOnClickListener(this);
		widthInput = (EditText) view.findViewById(R.id.viewwidth);
		heightInput = (EditText) view.findViewById(R.id.viewheight);

		intervalSpinner = (Spinner) view.findViewById(
				R.id.tinterval_type);
		ArrayAdapter<CharSequence> adapter =
				ArrayAdapter.createFromResource(getActivity(),
				R.array.IntervalType,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		intervalSpinner.setAdapter(adapter);

		numberSpinner = (Spinner) view.findViewById(R.id.spinner_number);
		ArrayAdapter<CharSequence> adapter2 =
				ArrayAdapter.createFromResource(getActivity(),
				R.array.NumberPlots,
				android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		numberSpinner.setAdapter(adapter2);
		numberSpinner.setOnItemSelectedListener(this);

		fillForm();
		return view;
	}

	@Override
	public final void onColorChanged(int a, int r, int g, int b) {
		scadaObject.setSubnetMask("" + a + "," + r + "," + g + "," + b);
		colorButton.setBackgroundColor(Color.argb(a, r, g, b));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Log.v("TeslaModbusSCADA", logTag + "onCreate");
		super.onCreate(savedInstanceState);
		// A fresh list is needed because fillForm and addDefaultTag only append to it. It is made
		// here, before the pager builds the tag page, whose adapter holds this same list.
		MultiTagSettings.tags = new ArrayList<TagRecord>();
		scadaObject = new DeviceConfig();
		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.layout.menu_object, menu);
	}

	// Handles the object menu.
	@Override
    public final boolean onOptionsItemSelected(MenuItem item) {
    	UiEffects.playButtonPress();
        switch (item.getItemId()) {
            case R.id.copyobject:
            	// Passes this object's id and server id to ObjectHelper.pasteObject.
            	ObjectHelper.pasteObject(getActivity(),
            		scadaObject.getId(), scadaObject.getServerId());
                return true;
        }
        return false;
    }

	@Override
	public void onClick(View v) {
		UiEffects.playButtonPress();
		// Empty fields fall back to 0 for left and top and to 80 for width and height; width and
		// height above 1000 are capped, e.g. 2500 is saved as 1000.
		if (v == getActivity().findViewById(R.id.view_ok)) {
			Log.v("TeslaModbusSCADA", logTag + "FillObject");
			if (leftInput.getText().toString().equals(""))
				scadaObject.setMode(0);
			else
				scadaObject.setMode(
						Integer.parseInt(leftInput.getText().toString()));
			if (topInput.getText().toString().equals(""))
				scadaObject.setPolicy(0);
			else
				scadaObject.setPolicy(
						Integer.parseInt(topInput.getText().toString()));
			if (widthInput.getText().toString().equals(""))
				scadaObject.setPollInterval(80);
			else
				scadaObject.setPollInterval(Integer.parseInt(
						widthInput.getText().toString()));
			if (scadaObject.getPollInterval() > 1000)
				scadaObject.setPollInterval(1000);
			if (heightInput.getText().toString().equals(""))
				scadaObject.setRetryInterval(80);
			else
				scadaObject.setRetryInterval(Integer
					.parseInt(heightInput.getText().toString()));
			if (scadaObject.getRetryInterval() > 1000)
				scadaObject.setRetryInterval(1000);
			
			// The plot count is stored in the delay field and the interval spinner position in the
			// description, which fillForm reads back.
			scadaObject.setDelay(plotCount);
			scadaObject.setDescription(Integer.toString(
					intervalSpinner.getSelectedItemPosition()));
			Log.v("TeslaModbusSCADA", logTag + "FillResult");
			if (isUpdate) {
				Log.v("TeslaModbusSCADA", logTag + "update "
						+ scadaObject.getId());
				ObjectHelper.updateObjectRow(getActivity(), scadaObject);
			} else {
				Log.v("TeslaModbusSCADA", logTag + "insert");
				Uri uri_object;
				uri_object = ObjectHelper.insertObject(getActivity(),
						scadaObject);
				// The new row id is the second path segment of the returned URI.
				String segment = uri_object.getPathSegments().get(1);
				scadaObject.setId(Long.parseLong(segment));
			}
			// insert tags
			for (int i = 0; i< plotCount; i++) {
				// Tag i is matched to row i of the object's tag cursor: an existing row is updated
				// under its _id, otherwise a new row is inserted and its id is taken from the URI.
				TagRecord t = (TagRecord) MultiTagSettings.tags.get(i);
				t.setObjectId(scadaObject.getId());
				Cursor c = TagHelper.getCursorByObjectId(
						getActivity(), scadaObject.getId());
				// update the tag if it already exists
				if (c.moveToPosition(i)) {
					t.setId(c.getLong(c.getColumnIndex("_id")));
					TagHelper.updateTag(getActivity(), t);
				} else {
					Uri uri_tag;
					uri_tag = TagHelper.insertTag(getActivity(), t);
					String segment = uri_tag.getPathSegments().get(1);
					t.setId(Long.parseLong(segment));
				}
				c.close();
			}
			// delete deleted tags
			Cursor c;
			// Rows from position plotCount onward belong to plots no longer used, e.g. with 4
			// stored rows and plotCount 2, rows 2 and 3 are deleted; when there are no such rows
			// the cursor sits after the last and nothing is deleted.
			c = TagHelper.getCursorByObjectId(getActivity(), scadaObject.getId());
			c.moveToPosition(plotCount);
			while (c.isAfterLast() == false) {
				long id = c.getLong(
						c.getColumnIndex("_id"));
				TagHelper.deleteTag(getActivity(), id);
				c.moveToNext();
			}
			c.close();
			// close
			getActivity().finish();
		}
		if (v == getActivity().findViewById(R.id.view_cancel)) {
			getActivity().finish();
		}
		// The dialog starts from the current color string and reports back through onColorChanged.
		if (v == getActivity().findViewById(R.id.selectbackcolor)) {
			ColorDialog dialog = new ColorDialog(getActivity(), this,
					scadaObject.getSubnetMask());
			dialog.show();
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// Spinner position p means p+1 plots: e.g. going from 1 plot to position 2 appends default
		// tags value1 and value2, and going back to position 0 removes the last two records.
		if ((position + 1) > plotCount) {
			for (int i = plotCount; i < (position + 1); i++) {
					addDefaultTag(i);
			}
		} else
			if ((position + 1) < plotCount) {
				for (int i = (position + 1); i < plotCount; i++) {
					MultiTagSettings.tags.remove(MultiTagSettings.tags.size() - 1);
				}
			}
			plotCount = position + 1;
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// Do nothing.
	}
}
