/*
 * List adapter that renders one editable row per TagRecord: a title, name and node id fields, a
 * server spinner, a plot color button and a store period spinner. Rows are recycled through a
 * TagViewHolder kept in the view's tag, and both spinners share adapters built once in the
 * constructor. Every control gets its row position as its tag and the same MultiTagSettings
 * listener, so the listener receives the row through the view. The server spinner lists a title
 * placeholder followed by every display caption, so entry n+1 matches the n-th display row.
 */
package modbus.tesla.scada.settings;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import modbus.tesla.provider.DisplayHelper;
import modbus.tesla.provider.TagRecord;
import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public final class MultiTagAdapter extends ArrayAdapter {

    /**
     * View visibility constant applied to the color button of every row.
     */
    private int colorButtonVisibility;
    private MultiTagSettings settingsListener;
    private Activity activity;
    /**
     * The same list passed to the superclass; getView reads it by position.
     */
    private List tags;
    ArrayAdapter serverAdapter;
    ArrayAdapter storePeriodAdapter;

    public MultiTagAdapter(Activity activity, MultiTagSettings listener, ArrayList objects, int cbtnvisibility) {
        super(activity, R.layout.tagview, objects);
        Log.d("info", "AddObjectAdapter");

        tags = objects;
        this.activity = activity;
        colorButtonVisibility = cbtnvisibility;
        settingsListener = listener;


        // Its entries are filled by reloadServers, which must run again after the displays change
        // so that the spinners show the new list.
        serverAdapter = new ArrayAdapter(activity,
                android.R.layout.simple_spinner_item);
        serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reloadServers();

        storePeriodAdapter =
                ArrayAdapter.createFromResource(activity, R.array.StorePeriod, android.R.layout.simple_spinner_item);
        storePeriodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }        

    // Selects the spinner entry of the given server; entry 0 is the placeholder title
    private void selectSpinnerItem(long serverId, Spinner sp) {
        // Walks the displays in the same order that reloadServers listed them, so a match at
        // cursor position p selects spinner entry p+1; for example, the third display (position 2)
        // selects entry 3. With no match the loop leaves entry 0 selected, and with no displays
        // the selection is left unchanged.
        Cursor c = DisplayHelper.getAllDisplays(activity);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            long id = c.getLong(c.getColumnIndex("_id"));
            if (serverId == id) {
                sp.setSelection(c.getPosition() + 1);
                break;
            } else {
                sp.setSelection(0);
            }
            c.moveToNext();
        }
        c.close();
    }

    public void reloadServers() {
        // Entry 0 is always the udt_title placeholder, which offsets display entries by one for
        // selectSpinnerItem.
        serverAdapter.clear();
        serverAdapter.add(activity.getString(R.string.udt_title));

        Cursor c = DisplayHelper.getAllDisplays(activity);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String caption = c.getString(c.getColumnIndex("display"));
            serverAdapter.add(caption);
            c.moveToNext();
        }
        c.close();
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tagview, null);
            holder = new TagViewHolder();
            holder.titleView    = (TextView) convertView.findViewById(R.id.tag_title);
            holder.valueNameEdit = (EditText) convertView.findViewById(R.id.valuename);
            holder.nodeIdEdit    = (EditText) convertView.findViewById(R.id.valuenodeid);
            holder.nodeIdButton  = (Button) convertView.findViewById(R.id.nodeid_btn);
            holder.serverSpinner = (Spinner) convertView.findViewById(R.id.spinner_server);
            // The adapters are set once at inflation and shared by all rows, so reloadServers
            // updates the server list of every row together.
            holder.serverSpinner.setAdapter(serverAdapter);
            holder.colorButton   = (Button) convertView.findViewById(R.id.selectplotcolor);
            holder.storePeriodSpinner = (Spinner) convertView.findViewById(R.id.spinner_storeperiod);
            holder.storePeriodSpinner.setAdapter(storePeriodAdapter);

            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }

        TagRecord tag = (TagRecord) tags.get(position);
        // A null entry leaves a recycled row showing whatever data it had before.
        if (tag != null) {
            // Titles are 1-based, so position 0 is shown as tag 1.
            holder.titleView.setText(activity.getText(R.string.title_tag)+" "+Integer.toString(position+1));
            holder.valueNameEdit.setText(tag.getName());
            holder.nodeIdEdit.setText(tag.getNodeId());
            selectSpinnerItem(tag.getServerId(), holder.serverSpinner);
            // The tag's value field is parsed as an ARGB color for the plot color button
            // background.
            holder.colorButton.setBackgroundColor(ColorUtils.parseArgb(tag.getValue()));

            int d;
            try {
                // extraTags holds an index into the StorePeriod array; a non-numeric value is
                // logged and falls back to entry 0.
                d = Integer.parseInt(tag.getExtraTags());
            } catch (NumberFormatException nfe) {
                Log.e("TeslaModbusSCADA", "MultiTagSettingsAdapter: " + nfe.toString());
                d = 0;
            }
            holder.storePeriodSpinner.setSelection(d);


            
            // Tags and listeners are reset on every bind, because a recycled row may have shown a
            // different position before.
            holder.nodeIdButton.setTag(Integer.valueOf(position));
            holder.nodeIdButton.setOnClickListener(settingsListener);

            holder.colorButton.setTag(Integer.valueOf(position));
            holder.colorButton.setOnClickListener(settingsListener);
            holder.colorButton.setVisibility(colorButtonVisibility);

            holder.serverSpinner.setTag(Integer.valueOf(position));
            holder.serverSpinner.setOnItemSelectedListener(settingsListener);
            holder.nodeIdEdit.setTag(Integer.valueOf(position));
            holder.nodeIdEdit.setOnFocusChangeListener(settingsListener);
            holder.valueNameEdit.setTag(Integer.valueOf(position));
            holder.valueNameEdit.setOnFocusChangeListener(settingsListener);
            holder.storePeriodSpinner.setTag(Integer.valueOf(position));
            holder.storePeriodSpinner.setOnItemSelectedListener(settingsListener);
        }
        return convertView;
    }
}
