/*
 * Edits a script object that has a second input tag on top of the input and output tags handled by
 * IOScriptSettings. Each hook calls the parent first. initViews needs the parent's shared server
 * adapter. fillForm needs the object id that the base class read. saveForm needs the object
 * stored, with its id, before the "input2" tag row points at it. The tag picker uses request code
 * 2, which the parent's onActivityResult does not handle.
 */
package modbus.tesla.scada.settings.scripts;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import modbus.tesla.provider.DisplayHelper;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagRecord;
import modbus.tesla.scada.R;
import modbus.tesla.scada.TagProvider;

public class IIOScriptSettings extends IOScriptSettings {
    private final String logTag = "IIOScriptSettings:";

    private EditText inputTagField;
    private Button selectTagButton;
    private Spinner serverSpinner;
    private TagRecord inputEntry2;

    /**
     * Moves the spinner to the entry for the given server id. Cursor row n sits at spinner
     * position n+1 because position 0 is the placeholder added by reloadServers, so a match in row
     * 2 selects position 3. Each non-matching row resets the selection to 0, so an id that is not
     * found ends on 0, and with no rows the selection is left as it was.
     */
    private void selectInputServer(long id) {
        Cursor cur = DisplayHelper.getAllDisplays(this);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            long curId = cur.getLong(cur.getColumnIndex("_id"));
            if (id == curId) {
                serverSpinner.setSelection(cur.getPosition() + 1);
                break;
            }
            serverSpinner.setSelection(0);
            cur.moveToNext();
        }
        cur.close();
    }

    @Override
    protected final void setLayout() {
        setContentView(R.layout.iioscript_settings);
    }

    @Override
    protected final void initViews() {
        Log.v("TeslaModbusSCADA", logTag + "Init");
        super.initViews();
        inputEntry2 = new TagRecord();
        inputTagField = (EditText) findViewById(R.id.input2tag);
        selectTagButton = (Button) findViewById(R.id.select_input2_tag);
        selectTagButton.setOnClickListener(this);
        serverSpinner = (Spinner) findViewById(R.id.input2_spinner_server);
        // serverAdapter exists only after super.initViews has run, so this call must follow it.
        serverSpinner.setAdapter(serverAdapter);
    }

    @Override
    protected final void fillForm() {
        Log.v("TeslaModbusSCADA", logTag + "FillForm");
        super.fillForm();
        // Id 0 marks a new object, which has no tag row yet.
        if (settings.getId() == 0) {
            serverSpinner.setSelection(0);
        } else {
            Cursor c = TagHelper.getCursorByObjectIdAndTagName(this, settings.getId(), "input2");
            if (c.moveToFirst()) {
                inputTagField.setText(c.getString(c.getColumnIndex("nodeid")));
                selectInputServer(c.getLong(c.getColumnIndex("serverid")));
                inputEntry2.setId(c.getLong(c.getColumnIndex("_id")));
            }
            c.close();
        }
    }

    @Override
    protected final void saveForm() {
        Log.v("TeslaModbusSCADA", logTag + "FillResult");
        super.saveForm();
        inputEntry2.setNodeId(inputTagField.getText().toString());
        inputEntry2.setObjectId(settings.getId());
        inputEntry2.setName("input2");
        // Position 0 is the placeholder and stores server id 0. Any other position p reads cursor
        // row p-1, so position 3 reads row 2. If that row cannot be reached, the server id is left
        // unchanged.
        if (serverSpinner.getSelectedItemPosition() == 0) {
            inputEntry2.setServerId(0);
        } else {
            Cursor server = DisplayHelper.getAllDisplays(this);
            if (server.moveToPosition(serverSpinner.getSelectedItemPosition() - 1)) {
                inputEntry2.setServerId(server.getLong(server.getColumnIndex("_id")));
            }
            server.close();
        }
        if (existing) {
            TagHelper.updateTag(this, inputEntry2);
        } else {
            Log.v("TeslaModbusSCADA", logTag + "insert");
            Uri uri = TagHelper.insertTag(this, inputEntry2);
            // The new row's id is taken from the second path segment of the returned URI and kept
            // on the record.
            inputEntry2.setId(Long.parseLong(uri.getPathSegments().get(1)));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // The list is rebuilt before selecting so the returned server id is looked up
                    // against the current rows. A missing serverid extra gives 0.
                    reloadServers();
                    selectInputServer(data.getLongExtra("serverid", 0));
                    inputTagField.setText(data.getStringExtra("pointer"));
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
        if (view == this.findViewById(R.id.select_input2_tag)) {
            Intent intent = new Intent(this, TagProvider.class);
            intent.putExtra("pointer", inputTagField.getText().toString());
            intent.putExtra("pagecount", 2);
            this.startActivityForResult(intent, 2);
        }
    }
}
