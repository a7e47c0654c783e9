/*
 * Edits a script object with one input tag and one output tag, each given as a node id text plus a
 * chosen server. Both server spinners share one adapter. reloadServers fills it with a placeholder
 * at position 0, then one display name per row of DisplayHelper.getAllDisplays. Spinner positions
 * are mapped back to row ids by querying that cursor again, so the mapping depends on the query
 * returning rows in the same order each time. On save the parent stores the object first, then
 * each tag is written as a row named "input" or "output" that carries the object id. The select
 * buttons open TagProvider, and their results come back through onActivityResult.
 */
package modbus.tesla.scada.settings.scripts;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import modbus.tesla.provider.DisplayHelper;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagRecord;
import modbus.tesla.scada.R;
import modbus.tesla.scada.TagProvider;

public class IOScriptSettings extends ScriptSettings {
    private final String logTag = "IOScriptSettings:";

    private EditText inputTagField;
    private EditText outputTagField;
    private Button selectInputButton;
    private Button selectOutputButton;
    private Spinner inputServerSpinner;
    private Spinner outputServerSpinner;
    /**
     * Package-private so IIOScriptSettings can bind its own spinner to the same list.
     */
    ArrayAdapter serverAdapter;

    /**
     * These records hold the ids of the loaded or inserted tag rows between fillForm and saveForm.
     */
    private TagRecord inputEntry;
    private TagRecord outputEntry;

    /**
     * Selects the spinner position for the server id, which is the cursor row plus one. An id that
     * is not found leaves position 0, and an empty cursor leaves the selection unchanged.
     */
    private void selectInputServer(long id) {
        Cursor cur = DisplayHelper.getAllDisplays(this);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            long curId = cur.getLong(cur.getColumnIndex("_id"));
            if (id == curId) {
                inputServerSpinner.setSelection(cur.getPosition() + 1);
                break;
            }
            inputServerSpinner.setSelection(0);
            cur.moveToNext();
        }
        cur.close();
    }

    /**
     * Same lookup as selectInputServer, applied to the output spinner.
     */
    private void selectOutputServer(long id) {
        Cursor cur = DisplayHelper.getAllDisplays(this);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            long curId = cur.getLong(cur.getColumnIndex("_id"));
            if (id == curId) {
                outputServerSpinner.setSelection(cur.getPosition() + 1);
                break;
            }
            outputServerSpinner.setSelection(0);
            cur.moveToNext();
        }
        cur.close();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.ioscript_settings);
    }

    @Override
    protected void initViews() {
        Log.v("TeslaModbusSCADA", logTag + "Init");
        super.initViews();
        inputEntry = new TagRecord();
        outputEntry = new TagRecord();
        inputTagField = (EditText) findViewById(R.id.inputtag);
        outputTagField = (EditText) findViewById(R.id.outputtag);
        selectInputButton = (Button) findViewById(R.id.select_input_tag);
        selectInputButton.setOnClickListener(this);
        selectOutputButton = (Button) findViewById(R.id.select_output_tag);
        selectOutputButton.setOnClickListener(this);
        inputServerSpinner = (Spinner) findViewById(R.id.input_spinner_server);
        outputServerSpinner = (Spinner) findViewById(R.id.output_spinner_server);
        // One adapter feeds both spinners, so reloadServers refreshes them together.
        serverAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item);
        serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inputServerSpinner.setAdapter(serverAdapter);
        outputServerSpinner.setAdapter(serverAdapter);
        // Fills the list before fillForm runs, so the server selections made there have entries to
        // point to.
        reloadServers();
    }

    @Override
    protected void fillForm() {
        Log.v("TeslaModbusSCADA", logTag + "FillForm");
        super.fillForm();
        // A new object has no tag rows, so both spinners show the placeholder.
        if (settings.getId() == 0) {
            inputServerSpinner.setSelection(0);
            outputServerSpinner.setSelection(0);
        } else {
            // Tag rows are found by the object id together with the fixed names "input" and
            // "output" that saveForm writes.
            Cursor c = TagHelper.getCursorByObjectIdAndTagName(this, settings.getId(), "input");
            if (c.moveToFirst()) {
                inputTagField.setText(c.getString(c.getColumnIndex("nodeid")));
                selectInputServer(c.getLong(c.getColumnIndex("serverid")));
                inputEntry.setId(c.getLong(c.getColumnIndex("_id")));
            }
            c.close();
            c = TagHelper.getCursorByObjectIdAndTagName(this, settings.getId(), "output");
            if (c.moveToFirst()) {
                outputTagField.setText(c.getString(c.getColumnIndex("nodeid")));
                selectOutputServer(c.getLong(c.getColumnIndex("serverid")));
                outputEntry.setId(c.getLong(c.getColumnIndex("_id")));
            }
            c.close();
        }
    }

    @Override
    protected void saveForm() {
        Log.v("TeslaModbusSCADA", logTag + "FillResult");
        // The object is saved first, which gives a new object its id before that id is written
        // into the tag rows below.
        super.saveForm();
        inputEntry.setNodeId(inputTagField.getText().toString());
        inputEntry.setObjectId(settings.getId());
        inputEntry.setName("input");
        // Position 0 maps to server id 0. Position p reads cursor row p-1, so position 2 gives the
        // id in row 1. If the move fails, the previous server id stays.
        if (inputServerSpinner.getSelectedItemPosition() == 0) {
            inputEntry.setServerId(0);
        } else {
            Cursor server = DisplayHelper.getAllDisplays(this);
            if (server.moveToPosition(inputServerSpinner.getSelectedItemPosition() - 1)) {
                inputEntry.setServerId(server.getLong(server.getColumnIndex("_id")));
            }
            server.close();
        }
        outputEntry.setNodeId(outputTagField.getText().toString());
        outputEntry.setObjectId(settings.getId());
        outputEntry.setName("output");

        if (outputServerSpinner.getSelectedItemPosition() == 0) {
            outputEntry.setServerId(0);
        } else {
            Cursor server = DisplayHelper.getAllDisplays(this);
            if (server.moveToPosition(outputServerSpinner.getSelectedItemPosition() - 1)) {
                outputEntry.setServerId(server.getLong(server.getColumnIndex("_id")));
            }
            server.close();
        }
        // existing refers to the object. When it is true, both tag rows are updated using the ids
        // loaded in fillForm. Otherwise both rows are inserted, and each takes its id from the
        // second path segment of the returned URI.
        if (existing) {
            TagHelper.updateTag(this, outputEntry);
            TagHelper.updateTag(this, inputEntry);
        } else {
            Log.v("TeslaModbusSCADA", logTag + "insert");
            Uri uri = TagHelper.insertTag(this, outputEntry);
            outputEntry.setId(Long.parseLong(uri.getPathSegments().get(1)));
            uri = TagHelper.insertTag(this, inputEntry);
            inputEntry.setId(Long.parseLong(uri.getPathSegments().get(1)));
        }
    }

    protected final void reloadServers() {
        // Clearing first stops the list from gaining duplicates each time it is reloaded after a
        // picker returns.
        serverAdapter.clear();
        // This placeholder at position 0 is why the position mapping in this class and its
        // subclass adds or subtracts one.
        serverAdapter.add(getString(R.string.udt_title));
        Cursor server = DisplayHelper.getAllDisplays(this);
        server.moveToFirst();
        while (!server.isAfterLast()) {
            serverAdapter.add(server.getString(
                    server.getColumnIndex("display")));
            server.moveToNext();
        }
        server.close();
    }

    /**
     * Handle the return from child activities so we can pass the data of TagProvider \n
     * request = 0 means we got Tag from TagProvider for inputtag field
     * request = 1 means we got Tag from TagProvider for outputtag field
     *
     * @param requestCode Identifier for the child request
     * @param resultCode  RESULT_CANCELED or RESULT_OK
     * @param data        The Intent that was returned with the result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The list is rebuilt before selecting so the returned server id is matched
                    // against the current rows. A missing serverid extra gives 0.
                    reloadServers();
                    selectInputServer(data.getLongExtra("serverid", 0));
                    inputTagField.setText(data.getStringExtra("pointer"));
                    break;
                case 1:

                    reloadServers();
                    selectOutputServer(data.getLongExtra("serverid", 0));
                    outputTagField.setText(data.getStringExtra("pointer"));

                    break;
            }
        }

    }

    /**
     * Handle click events
     *
     * @param view View that was clicked
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Both checks run for every click, after the base class has handled OK and Cancel. The
        // field's current text is sent as the pointer extra, and the request code tells the two
        // results apart.
        if (view == this.findViewById(R.id.select_input_tag)) {
            Intent intent = new Intent(this, TagProvider.class);
            intent.putExtra("pointer", inputTagField.getText().toString());
            intent.putExtra("pagecount", 2);
            this.startActivityForResult(intent, 0);
        }
        if (view == this.findViewById(R.id.select_output_tag)) {
            Intent intent = new Intent(this, TagProvider.class);
            intent.putExtra("pointer", outputTagField.getText().toString());
            intent.putExtra("pagecount", 2);
            this.startActivityForResult(intent, 1);
        }
    }
}
