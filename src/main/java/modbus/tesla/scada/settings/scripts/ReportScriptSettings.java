/*
 * Lets the user create or edit a report script and stores it through the provider helpers.
 * onCreate resets the shared tag list, and onCreateView builds the widgets and then calls
 * fillForm, which either seeds one default plot tag or loads the stored object row and its tags.
 * Changing the plot-count spinner grows or trims the shared list to match, while the companion tag
 * page edits those same records. Pressing OK writes the object row first, because every tag needs
 * its id, then the input tag, then one tag per plot; it then deletes stored tags past the plot
 * count and closes the activity.
 */
package modbus.tesla.scada.settings.scripts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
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
import modbus.tesla.scada.TagProvider;
import modbus.tesla.scada.settings.MultiTagSettings;
import modbus.tesla.util.UiEffects;

/**
 * Fragment for a report script. The object row holds the plot count in delay, the interval spinner
 * position in subnet mask, and the file name in description. Its tags are one "input" tag followed
 * by one tag per plot, held in the shared MultiTagSettings.tags.
 */
public final class ReportScriptSettings extends Fragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {
    Button viewOkButton;
    Button viewCancelButton;
    EditText fileNameField;
    Spinner intervalSpinner;
    Spinner numberSpinner;
    ArrayAdapter serverAdapter;
    /**
     * Number of plots, at least 1; fillForm and onItemSelected change MultiTagSettings.tags
     * together with this count, and onClick saves exactly this many list entries.
     */
    int plotCount;
    DeviceConfig deviceConfig;
    /**
     * True when fillForm finds a nonzero id, which makes onClick update the object row and input
     * tag instead of inserting them.
     */
    boolean existing;
    private Spinner serverSpinner;
    private EditText inputTagEdit;
    private Button selectInputTagButton;

    /**
     * Record for the script's single input tag; fillForm sets its id from the first stored tag so
     * that onClick can update that row.
     */
    private TagRecord inputSettings;
    private final String logTag = "ReportScriptSettings:";

    /** Constructor.
     */
    public ReportScriptSettings() {
        super();
    }

    /**
     * Rebuilds the server spinner so that entry 0 is the udt_title string and entry n is the
     * display at cursor row n-1, the mapping that selectServer and onClick both rely on.
     */
    private void refreshServerList() {
        serverAdapter.clear();
        serverAdapter.add(getString(R.string.udt_title));                                       
        Cursor c = DisplayHelper.getAllDisplays(getActivity());                   
        c.moveToFirst();
        while (!c.isAfterLast()) {
            serverAdapter.add(c.getString(c.getColumnIndex("display")));
            c.moveToNext();
        }
        c.close();
    }

    /** Fill form */
    private void fillForm() {
        Log.v("TeslaModbusSCADA", logTag + "FillForm");
        // get parameters from activity.
        Bundle bundle = getActivity().getIntent().getExtras();        
        // Without extras nothing is copied, so whether the form counts as new depends on the id a
        // fresh DeviceConfig starts with.
        if (bundle != null) {
            /** Extract the parameters from the bundle. */
            deviceConfig.setId(bundle.getLong("id"));
            deviceConfig.setServerId(bundle.getLong("screenid"));
            deviceConfig.setTimeout(bundle.getInt("typeid"));
        }

        // check if we are saving a new one or editing existing
        if (deviceConfig.getId() == 0) {
            // A new script starts with one plot, the first interval, the udt_title server entry
            // and one default plot tag at index 0, so the list size equals plotCount.
            plotCount = 1;
            intervalSpinner.setSelection(0);
            serverSpinner.setSelection(0);
            addDefaultTag(0);
            existing = false;
        } else {
            existing = true;
        
            ObjectHelper.loadObjectRow(getActivity(), deviceConfig);
            //number of plots
            plotCount = (int)deviceConfig.getDelay();
            // The spinner position is the plot count minus one, so 3 plots select position 2; if
            // onItemSelected then reports that position, the count is unchanged and the list is
            // left alone.
            numberSpinner.setSelection(plotCount-1);
            //get interval
            try {
                // The interval is stored as the spinner position in text form; a value that does
                // not parse is logged and the spinner keeps its current position.
                intervalSpinner.setSelection(Integer.parseInt(deviceConfig.getSubnetMask()));
                        
            } catch(NumberFormatException e) {
                Log.e("TeslaModbusSCADA", this.logTag + e.toString());
            }
            fileNameField.setText(deviceConfig.getDescription());

            // fill input values        
            Cursor c2 = TagHelper.getCursorByObjectId(getActivity(), deviceConfig.getId());
            c2.moveToFirst();
            while (!c2.isAfterLast()) {
                // The first row of the object's tags is taken as the input tag and every later row
                // as one plot tag, the same positional order onClick uses when it writes them.
                if (c2.isFirst()) {
                    inputTagEdit.setText(c2.getString(c2.getColumnIndex("nodeid")));                    
                    selectServer(c2.getLong(c2.getColumnIndex("serverid")));
                    inputSettings.setId(c2.getLong(c2.getColumnIndex("_id")));
                } else {
                    // get tags for plots
                    TagRecord inputSettings2 = new TagRecord();
                    inputSettings2.setNodeId(c2.getString(c2
                            .getColumnIndex("nodeid")));
                    inputSettings2.setServerId(c2.getLong(c2
                            .getColumnIndex("serverid")));
                    inputSettings2.setId(c2.getLong(c2.getColumnIndex("_id")));
                    inputSettings2.setSubscriptionId(c2.getInt(c2.getColumnIndex("subscriptionid")));
                    inputSettings2.setValue(c2.getString(c2.getColumnIndex("value")));
                    inputSettings2.setName(c2.getString(c2.getColumnIndex("name")));
                    inputSettings2.setExtraTags(c2.getString(c2.getColumnIndex("res2")));

                    // tags is static, so the MultiTagSettings tab edits these same records.
                    MultiTagSettings.tags.add(inputSettings2);
                }
                c2.moveToNext();
            }
            c2.close();
        }
    }
    
    /**
     * A match at cursor row p selects entry p+1, skipping the udt_title entry at 0. With no match,
     * the last non-matching row leaves entry 0 selected; with no displays, the selection is not
     * touched.
     */
    private void selectServer(long id) {
        Cursor c = DisplayHelper.getAllDisplays(getActivity());                   
        c.moveToFirst();
        while (!c.isAfterLast()) {                                                      
            if (id == c.getLong(c.getColumnIndex("_id"))) {
                serverSpinner.setSelection(c.getPosition()+1);
                break;
            }
            else {
                serverSpinner.setSelection(0);
            }
            c.moveToNext();
        }       
        c.close();
    }    

    /**
     * Appends a plot tag named by index (index 2 gives "value2") with a fixed value, subscription
     * id 1 and extra tags "0"; its server is the first display's id when any display exists.
     */
    private void addDefaultTag(int index) {
        TagRecord defaultTag = new TagRecord();
        // get tags for plots
        Cursor c2 = DisplayHelper.getAllDisplays(getActivity());                   
        if (c2.moveToPosition(0)) {                     
            defaultTag.setServerId(c2.getLong(c2.getColumnIndex("_id")));
        }                       
        c2.close();
        defaultTag.setName("value"+index);
        defaultTag.setValue("255,0,255,0");
        defaultTag.setSubscriptionId(1);
        defaultTag.setExtraTags("0");
        MultiTagSettings.tags.add(defaultTag);
    }

    /** {@inheritDoc} */

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("TeslaModbusSCADA", logTag + "onCreateView");
        /** Load layout. */
        View view = inflater.inflate(R.layout.savereport_settings, null);
        // Created before fillForm so that the stored input tag id can be set on it.
        inputSettings = new TagRecord();
        inputTagEdit = (EditText) view.findViewById(R.id.inputtag);

        // configure buttons
        selectInputTagButton = (Button) view.findViewById(R.id.select_input_tag);
        selectInputTagButton.setOnClickListener(this);        
        serverSpinner = (Spinner) view.findViewById(R.id.input_spinner_server);
        serverAdapter = new ArrayAdapter(
                getActivity(), android.R.layout.simple_spinner_item);
        serverAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverSpinner.setAdapter(serverAdapter);
        // The server list is filled before fillForm runs, so selectServer has loaded entries to
        // choose from.
        refreshServerList();     
        viewOkButton = (Button) view.findViewById(R.id.view_ok);
        viewCancelButton = (Button) view.findViewById(R.id.view_cancel);
        viewOkButton.setOnClickListener(this);
        viewCancelButton.setOnClickListener(this);
        fileNameField = (EditText) view.findViewById(R.id.filename);
        intervalSpinner = (Spinner) view.findViewById(R.id.tinterval_type);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.SaveTime, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        intervalSpinner.setAdapter(adapter);
        // number of plots to show
        numberSpinner = (Spinner) view.findViewById(R.id.spinner_number);
        ArrayAdapter numberAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.NumberPlots, android.R.layout.simple_spinner_item);
        numberAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        numberSpinner.setAdapter(numberAdapter);
        numberSpinner.setOnItemSelectedListener(this);        
        // fillForm runs last, after every widget it writes and the number spinner's listener have
        // been set up.
        fillForm();
        return view;

    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the tag picker started from the select_input_tag button; a cancelled
        // picker leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 0:
                // The display list is reloaded before selecting, so spinner positions match the
                // current display rows.
                refreshServerList();
                selectServer(data.getLongExtra("serverid",0));
                inputTagEdit.setText(data.getStringExtra("pointer"));                   
                break;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onCreate(final Bundle savedstate) {
        Log.v("TeslaModbusSCADA", logTag + "onCreate");
        super.onCreate(savedstate);
        // The static list is reset here, before the pager builds the tag page whose adapter holds
        // it and before fillForm fills it, so tags from an earlier screen do not carry over.
        MultiTagSettings.tags = new ArrayList<TagRecord>();
        MultiTagSettings.displayMode = 8;

        // Empty config; fillForm later copies the intent extras into it and, when editing, the
        // stored row.
        deviceConfig = new DeviceConfig();
        
        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);                                     
        
    }

    /** {@inheritDoc} */
    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflate) {
        inflate.inflate(R.layout.menu_object, menu);
    }

    /** {@inheritDoc} */

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        UiEffects.playButtonPress();        
        boolean result = false;
        switch (item.getItemId()) {
        // Passes the current object id and server id to ObjectHelper.pasteObject and reports the
        // item as handled; any other item returns false.
        case R.id.copyobject:
            ObjectHelper.pasteObject (getActivity(), deviceConfig.getId(), deviceConfig.getServerId());
            result = true;
            break;

        default:
            break;
        }
        return result;
    }

    /** {@inheritDoc} */

    @Override
    public final void onClick(final View view) {
        UiEffects.playButtonPress();

        if (view == getActivity().findViewById(R.id.view_ok)) {
            Log.v("TeslaModbusSCADA", logTag + "FillObject");  
            deviceConfig.setDelay(plotCount);
            deviceConfig.setSubnetMask(Integer.toString(intervalSpinner.getSelectedItemPosition()));
            deviceConfig.setDescription(fileNameField.getText().toString());
                                    
            Log.v("TeslaModbusSCADA", logTag + "FillResult");       
            // The object row is saved before any tag because each tag below takes its object id;
            // for a new row, that id is the second path segment of the returned URI.
            if (existing) {             // update record
                Log.v("TeslaModbusSCADA", logTag + "update " + deviceConfig.getId());
                ObjectHelper.updateObjectRow( getActivity(), deviceConfig);      
            } 
            else {
                Log.v("TeslaModbusSCADA", logTag + "insert");
                Uri uri = ObjectHelper.insertObject (getActivity(), deviceConfig);                                        
                deviceConfig.setId(Long.parseLong(uri.getPathSegments().get(1)));
            }
            // input
            inputSettings.setNodeId(inputTagEdit.getText().toString());
            inputSettings.setObjectId(deviceConfig.getId());
            inputSettings.setName("input");
            
            // Entry 0 (udt_title) stores server id 0, and entry n stores the id of display row
            // n-1; if that row cannot be reached, the previous server id is kept.
            if (serverSpinner.getSelectedItemPosition() == 0) inputSettings.setServerId(0);
            else {
                Cursor c1 = DisplayHelper.getAllDisplays(getActivity());                       
                if (c1.moveToPosition(serverSpinner.getSelectedItemPosition()-1)) {              
                    inputSettings.setServerId(c1.getLong(c1.getColumnIndex("_id")));
                    }
                c1.close();
            }                
            // The input tag follows the same existing flag; on update, its id is the one fillForm
            // took from the first stored tag.
            if (existing) {             // update record                     
                TagHelper.updateTag(getActivity(), inputSettings);                                               
            }
            else {
                Log.v("TeslaModbusSCADA", logTag + "insert");
                Uri uri = TagHelper.insertTag(getActivity(), inputSettings);
                inputSettings.setId(Long.parseLong(uri.getPathSegments().get(1)));                                                      
            }
                
            // other points
            for (int i=0; i < plotCount; i++) {
                TagRecord settings2 = (TagRecord)MultiTagSettings.tags.get(i);       
                settings2.setObjectId(deviceConfig.getId());                      
                Cursor c1 = TagHelper.getCursorByObjectId(getActivity(), deviceConfig.getId());                   
                if (c1.moveToPosition(i+1)) {                                      
                    settings2.setId(c1.getLong(c1.getColumnIndex("_id")));
                    TagHelper.updateTag(getActivity(), settings2);                                  
                }
                else {                                          
                    Uri uri = TagHelper.insertTag(getActivity(), settings2);                        
                    settings2.setId(Long.parseLong(uri.getPathSegments().get(1)));
                }
                c1.close();
            }
            // remove tags beyond the current number of plots
            Cursor c1 = TagHelper.getCursorByObjectId(getActivity(), deviceConfig.getId());
            // Rows after position plotCount belong to plots no longer shown; cutting 3 stored
            // plots to 1 deletes rows 2 and 3. When no such row exists, the cursor lands after the
            // last row and nothing is deleted.
            c1.moveToPosition(plotCount+1);
            while (!c1.isAfterLast()) {
                long id=c1.getLong(c1.getColumnIndex("_id"));                  
                TagHelper.deleteTag(getActivity(), id);
                c1.moveToNext();
            }
            c1.close();
            getActivity().finish();
            
        }
        if (view == getActivity().findViewById(R.id.view_cancel)) {
            getActivity().finish();
        }
        // Opens the tag picker with the current text and request code 0; the result arrives in
        // onActivityResult.
        if (view == getActivity().findViewById(R.id.select_input_tag)) {
            Intent selector = new Intent(getActivity(), TagProvider.class);
            selector.putExtra("pointer", inputTagEdit.getText().toString());                                     
            selector.putExtra("pagecount", 2);
            startActivityForResult(selector, 0);            
        }
    }

        @Override 
        public final void onItemSelected(AdapterView parent, View v, int pos, long id)  {
            // Position pos means pos+1 plots. Growing appends default tags with the next indexes,
            // so going from 2 to 4 adds value2 and value3. Shrinking drops tags from the end of
            // the list, so going from 4 to 1 removes three. The new count is then stored, and
            // later changes compare against it.
            int count = pos+1;
            if ( count > plotCount) { 
                for (int i=plotCount; i < count; i++) {                   
                    addDefaultTag(i);
                }                 
            } else if ( count < plotCount) {
                for (int i=count; i < plotCount; i++) {
                    MultiTagSettings.tags.remove(MultiTagSettings.tags.size()-1);
                }
           }    
            plotCount=count;
            
            
        }

        @Override 
        public final void onNothingSelected(AdapterView parent) {
            // Do nothing.
        } 
   

}
