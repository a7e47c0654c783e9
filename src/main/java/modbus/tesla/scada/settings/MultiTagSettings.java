/*
 * Edits the per-plot tag records of a multi-trend object as a list and writes each change straight
 * into the shared static tag list. Each row view carries its list position as its view tag.
 * onClick, onFocusChange and onItemSelected read that tag to find the record. selectedPosition
 * keeps the position across the color dialog and the TagProvider activity, so onColorChanged and
 * onActivityResult update the same record. The list is created and filled by MultiTrendSettings,
 * and this fragment only changes records.
 */
package modbus.tesla.scada.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import modbus.tesla.provider.DisplayHelper;
import modbus.tesla.provider.TagRecord;
import modbus.tesla.scada.R;
import modbus.tesla.scada.TagProvider;

public class MultiTagSettings extends Fragment implements View.OnClickListener,
		View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, ColorChangeListener {
	/**
	 * Raw list of TagRecord objects, one per plot in order; the adapter built in onCreateView
	 * holds this same list, so it must be assigned before that runs.
	 */
	public static ArrayList tags;
	/**
	 * Static so that the tab activity can refresh the list through refreshAdapter after the plot
	 * count changes on the other page.
	 */
	static MultiTagAdapter adapter = null;
	public static int displayMode = 0;
	ListView listView;
	private final String logTag = "MultiTagSettings";
	/**
	 * List position of the record being edited, taken from the clicked or focused view's tag; set
	 * to -1 after a node pick.
	 */
	private int selectedPosition;

	public static void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	// Inflates the tag list and binds it to the shared tag records.
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("TeslaModbusSCADA", logTag + "onCreateView");
		View view = inflater.inflate(R.layout.notification, null);
		this.listView = (ListView) view.findViewById(R.id.listview);
		this.listView.setDividerHeight(5);
		adapter = new MultiTagAdapter(getActivity(), this, tags,
				displayMode);
		this.listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		return view;
	}

	/**
	 * Stores the picked color as an "a,r,g,b" string in the record chosen by the last onClick,
	 * e.g. 255,0,255,0 for opaque green.
	 */
	@Override
	public final void onColorChanged(int a, int r, int g, int b) {
		((TagRecord) tags.get(selectedPosition)).setValue(
				"" + a + "," + r + "," + g + "," + b);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 0 is the TagProvider pick started in onClick; the record gets its
			// server id (0 if the extra is absent) and its node id from the result.
			case 0:
				adapter.reloadServers();
				((TagRecord) tags.get(selectedPosition)).setServerId(
						intent.getLongExtra("serverid", 0));
				((TagRecord) tags.get(selectedPosition)).setNodeId(
						intent.getStringExtra("pointer"));
				selectedPosition = -1;
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Log.v("TeslaModbusSCADA", logTag + "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		selectedPosition = (Integer) v.getTag();

		// The current node id is passed as the picker's starting point, and the answer comes back
		// through onActivityResult.
		if (v.getId() == R.id.nodeid_btn) {
			Intent intent;
			intent = new Intent(getActivity(), TagProvider.class);
			intent.putExtra("pointer", ((TagRecord) tags.get(selectedPosition)).getNodeId());
			intent.putExtra("pagecount", 2);
			startActivityForResult(intent, 0);
		}
		if (v.getId() == R.id.selectplotcolor) {
			ColorDialog dialog = new ColorDialog(getActivity(), this,
					((TagRecord) tags.get(selectedPosition)).getValue());
			dialog.show();
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasfocus) {
		if (view == null)
			return;
		if (view.getTag() == null)
			return;
		if (hasfocus) {
			selectedPosition = (Integer) view.getTag();
		}

		// Text is committed only when focus leaves a field whose row is still the selected one.
		if (hasfocus == false
				&& selectedPosition == ((Integer) view.getTag())
						.intValue())
			switch (view.getId()) {
			case R.id.valuenodeid:
				((TagRecord) tags.get(selectedPosition))
						.setNodeId(
								((EditText) view).getText()
										.toString());
				break;
			case R.id.valuename:
				((TagRecord) tags.get(selectedPosition)).setName(
						((EditText) view).getText()
						.toString());
				break;
			}
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		if (parent == null)
			return;
		if (parent.getTag() == null)
			return;
		if (parent.getId() == R.id.spinner_server) {
			// Spinner entry 0 clears the server; entry n maps to row n-1 of the display cursor,
			// e.g. entry 2 takes the _id of the second row.
			if (position == 0)
				((TagRecord) tags.get((Integer) parent.getTag())).setServerId(0);
			else {
				Cursor servers = DisplayHelper.getAllDisplays(getActivity());
				if (servers.moveToPosition(position - 1)) {
					((TagRecord) tags.get((Integer) parent.getTag())).setServerId(
							servers.getLong(servers
									.getColumnIndex("_id")));
				}
				servers.close();
			}
		}
		// The store-period spinner index is kept as a decimal string in the extra tags field.
		if (parent.getId() == R.id.spinner_storeperiod) {
			((TagRecord) tags.get((Integer) parent.getTag())).setExtraTags(Integer.toString(position));
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// Do nothing.
	}
}
