/*
 * Settings screen for analog event tags, saved as type 3, with four limits (HiHi, Hi, Lo, LoLo),
 * each turned on by a checkbox. The enabled limits are packed into the tag handle as a bit mask,
 * and the hysteresis text is kept in typeId. Each limit's threshold ("res2") and message
 * ("valuetext") are stored as tag value rows keyed by the limit name, along with a "Normal"
 * message row. loadServers shows or hides each limit's fields to match its checkbox; it runs at
 * the end of fillForm and whenever a checkbox is clicked. saveForm validates the numbers, sets the
 * tag fields, calls the base save and then writes the value rows.
 */
package modbus.tesla.scada.settings;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.provider.TagValueRecord;
import modbus.tesla.scada.R;

public class AnalogEventTagSettings extends EventTagSettings
{

    CheckBox enableHiHiBox;
    EditText hihiValue;
    EditText hihiText;
    TextView hihiValueLabel;
    TextView hihiTextLabel;
    CheckBox hiEnableBox;
    EditText hiValue;
    EditText hiText;
    TextView hiValueLabel;
    TextView hiTextLabel;
    CheckBox loEnableBox;
    EditText loValue;
    EditText loText;
    TextView loValueLabel;
    TextView loTextLabel;
    CheckBox loLoEnableBox;
    EditText loLoValue;
    EditText loLoText;
    TextView loLoValueLabel;
    TextView loLoTextLabel;
    EditText hysteresisEdit;
    EditText normalText;
    private final String logTag = "AnalogEventTagSettings:";

    public AnalogEventTagSettings()
    {
    }

    /**
     * For each limit, sets its two labels and two fields to VISIBLE (0) when its box is checked
     * and to GONE (8) when it is not, so hidden rows take no space.
     */
    private void loadServers()
    {
        if(enableHiHiBox.isChecked())
        {
            hihiTextLabel.setVisibility(0);
            hihiValueLabel.setVisibility(0);
            hihiValue.setVisibility(0);
            hihiText.setVisibility(0);
        } else
        {
            hihiTextLabel.setVisibility(8);
            hihiValueLabel.setVisibility(8);
            hihiValue.setVisibility(8);
            hihiText.setVisibility(8);
        }
        if(hiEnableBox.isChecked())
        {
            hiTextLabel.setVisibility(0);
            hiValueLabel.setVisibility(0);
            hiValue.setVisibility(0);
            hiText.setVisibility(0);
        } else
        {
            hiTextLabel.setVisibility(8);
            hiValueLabel.setVisibility(8);
            hiValue.setVisibility(8);
            hiText.setVisibility(8);
        }
        if(loEnableBox.isChecked())
        {
            loTextLabel.setVisibility(0);
            loValueLabel.setVisibility(0);
            loValue.setVisibility(0);
            loText.setVisibility(0);
        } else
        {
            loTextLabel.setVisibility(8);
            loValueLabel.setVisibility(8);
            loValue.setVisibility(8);
            loText.setVisibility(8);
        }
        if(loLoEnableBox.isChecked())
        {
            loLoTextLabel.setVisibility(0);
            loLoValueLabel.setVisibility(0);
            loLoValue.setVisibility(0);
            loLoText.setVisibility(0);
        } else
        {
            loLoTextLabel.setVisibility(8);
            loLoValueLabel.setVisibility(8);
            loLoValue.setVisibility(8);
            loLoText.setVisibility(8);
        }
    }

    @Override
    protected final void initViews()
    {
        Log.v("TeslaModbusSCADA", "AnalogEventTagSettings:Init");
        setContentView(R.layout.analog_value_event_settings);
        // Called after setContentView so the base class and the lookups below work against this
        // layout.
        super.initViews();
        enableHiHiBox = (CheckBox)findViewById(R.id.enablehihi);
        hihiValue = (EditText)findViewById(R.id.valuehihi);
        hihiText = (EditText)findViewById(R.id.texthihi);
        hihiValueLabel = (TextView)findViewById(R.id.valuehihitext);
        hihiTextLabel = (TextView)findViewById(R.id.texthihitext);
        hiEnableBox = (CheckBox)findViewById(R.id.enablehi);
        hiValue = (EditText)findViewById(R.id.valuehi);
        hiText = (EditText)findViewById(R.id.texthi);
        hiValueLabel = (TextView)findViewById(R.id.valuehitext);
        hiTextLabel = (TextView)findViewById(R.id.texthitext);
        loEnableBox = (CheckBox)findViewById(R.id.enablelo);
        loValue = (EditText)findViewById(R.id.valuelo);
        loText = (EditText)findViewById(R.id.textlo);
        loValueLabel = (TextView)findViewById(R.id.valuelotext);
        loTextLabel = (TextView)findViewById(R.id.textlotext);
        loLoEnableBox = (CheckBox)findViewById(R.id.enablelolo);
        loLoValue = (EditText)findViewById(R.id.valuelolo);
        loLoText = (EditText)findViewById(R.id.textlolo);
        loLoValueLabel = (TextView)findViewById(R.id.valuelolotext);
        loLoTextLabel = (TextView)findViewById(R.id.textlolotext);
        hysteresisEdit = (EditText)findViewById(R.id.hysteresis);
        normalText = (EditText)findViewById(R.id.textnormal);
        enableHiHiBox.setOnClickListener(this);
        hiEnableBox.setOnClickListener(this);
        loEnableBox.setOnClickListener(this);
        // Each checkbox click reaches onClick, which calls loadServers again.
        loLoEnableBox.setOnClickListener(this);
    }

    @Override
    protected final void fillForm()
    {
        Log.v("TeslaModbusSCADA", "AnalogEventTagSettings:FillForm");
        super.fillForm();
        // A new tag starts with hysteresis "0" and the default normal message; no limit is checked
        // here.
        if(tagObject.getId() == 0L)
        {
            hysteresisEdit.setText("0");
            normalText.setText("Event normal");
        } else
        {
            // The hysteresis is read back from the typeId string that saveForm wrote.
            hysteresisEdit.setText(tagObject.getTypeId());
            long l = tagObject.getHandle();
            // Decodes the mask written in saveForm: for example, handle 5 is 1 + 4, so HiHi and Lo
            // are checked. Boxes are only ever set to checked here, never cleared.
            if((l & 1L) == 1L)
                enableHiHiBox.setChecked(true);
            if((l & 2L) == 2L)
                hiEnableBox.setChecked(true);
            if((l & 4L) == 4L)
                loEnableBox.setChecked(true);
            if((l & 8L) == 8L)
                loLoEnableBox.setChecked(true);
            // Each limit's row is found by tag id and name. A missing row leaves the fields as the
            // layout has them.
            Cursor cursor = TagValueHelper.getCursorByTagIdAndValue(this, tagObject.getId(), "HiHi");
            if(cursor.moveToFirst())
            {
                hihiValue.setText(cursor.getString(cursor.getColumnIndex("res2")));
                hihiText.setText(cursor.getString(cursor.getColumnIndex("valuetext")));
            }
            cursor.close();
            cursor = TagValueHelper.getCursorByTagIdAndValue(this, tagObject.getId(), "Hi");
            if(cursor.moveToFirst())
            {
                hiValue.setText(cursor.getString(cursor.getColumnIndex("res2")));
                hiText.setText(cursor.getString(cursor.getColumnIndex("valuetext")));
            }
            cursor.close();
            cursor = TagValueHelper.getCursorByTagIdAndValue(this, tagObject.getId(), "Lo");
            if(cursor.moveToFirst())
            {
                loValue.setText(cursor.getString(cursor.getColumnIndex("res2")));
                loText.setText(cursor.getString(cursor.getColumnIndex("valuetext")));
            }
            cursor.close();
            cursor = TagValueHelper.getCursorByTagIdAndValue(this, tagObject.getId(), "LoLo");
            if(cursor.moveToFirst())
            {
                loLoValue.setText(cursor.getString(cursor.getColumnIndex("res2")));
                loLoText.setText(cursor.getString(cursor.getColumnIndex("valuetext")));
            }
            cursor.close();
            cursor = TagValueHelper.getCursorByTagIdAndValue(this, tagObject.getId(), "Normal");
            if(cursor.moveToFirst())
                normalText.setText(cursor.getString(cursor.getColumnIndex("valuetext")));
            cursor.close();
        }
        // Runs after the checkboxes are set so the visible fields match the loaded mask.
        loadServers();
    }

    @Override
    protected final boolean saveForm()
    {
        boolean flag;
        Log.v("TeslaModbusSCADA", "AnalogEventTagSettings:FillObject");
        flag = true;
        // The parses only validate input. Disabled limits are not checked, but the hysteresis is
        // always checked. For example, Hi enabled with "abc" shows the warning and returns false
        // before anything is saved.
        try
        {
            if(enableHiHiBox.isChecked())
                Double.parseDouble(hihiValue.getText().toString());
            if(hiEnableBox.isChecked())
                Double.parseDouble(hiValue.getText().toString());
            if(loEnableBox.isChecked())
            {
                Double.parseDouble(loValue.getText().toString());
            }
            if(loLoEnableBox.isChecked())
            {
                Double.parseDouble(loLoValue.getText().toString());
            }
            Double.parseDouble(hysteresisEdit.getText().toString());
        }
        catch(NumberFormatException numberformatexception)
        {
            Toast.makeText(this, R.string.values_hys_warning, Toast.LENGTH_LONG).show();
            Log.e("TeslaModbusSCADA", "AnalogEventTagSettings:" + numberformatexception.toString());
            return false;
        }
        // Saved as the raw text, which passed the parse above.
        tagObject.setTypeId(hysteresisEdit.getText().toString());
        tagObject.setType(3L);
        // Bit mask of the enabled limits: 1 HiHi, 2 Hi, 4 Lo, 8 LoLo
        int i;
        if(enableHiHiBox.isChecked())
            i = 1;
        else
            i = 0;
        int j = 0;
        if(hiEnableBox.isChecked())
            j = 2;
        int k = 0;
        if(loEnableBox.isChecked())
            k = 4;
        int m = 0;
        if(loLoEnableBox.isChecked())
            m = 8;
        // For example, HiHi and Lo checked gives 1 + 4 = 5.
        tagObject.setHandle(i + j + k + m);
        // Called once type, hysteresis and mask are set on tagObject and before the value rows,
        // which read tagObject.getId() in the loop below.
        super.saveForm();
        // All five rows are queued whether or not their limit is enabled, so a disabled limit
        // keeps its threshold and message; the Normal row carries only a message.
        TagValueRecord hihiRecord = new TagValueRecord();
        hihiRecord.setTagValue("HiHi");
        hihiRecord.setRes2(hihiValue.getText().toString());
        hihiRecord.setValueText(hihiText.getText().toString());
        pendingValues.add(hihiRecord);
        TagValueRecord hiRecord = new TagValueRecord();
        hiRecord.setTagValue("Hi");
        hiRecord.setRes2(hiValue.getText().toString());
        hiRecord.setValueText(hiText.getText().toString());
        pendingValues.add(hiRecord);
        TagValueRecord loRecord = new TagValueRecord();
        loRecord.setTagValue("Lo");
        loRecord.setRes2(loValue.getText().toString());
        loRecord.setValueText(loText.getText().toString());
        pendingValues.add(loRecord);
        TagValueRecord loLoRecord = new TagValueRecord();
        loLoRecord.setTagValue("LoLo");
        loLoRecord.setRes2(loLoValue.getText().toString());
        loLoRecord.setValueText(loLoText.getText().toString());
        pendingValues.add(loLoRecord);
        TagValueRecord normalRecord = new TagValueRecord();
        normalRecord.setTagValue("Normal");
        normalRecord.setValueText(normalText.getText().toString());
        pendingValues.add(normalRecord);
        if(!pendingValues.isEmpty())
        {
            for(TagValueRecord tagvaluerecord : (List<TagValueRecord>) pendingValues)
            {
                tagvaluerecord.setTagId(tagObject.getId());
                // The same existing flag decides, for every queued row, whether it is updated or
                // inserted.
                if(existing)
                    TagValueHelper.updateTagValue(this, tagvaluerecord);
                else
                    TagValueHelper.insertTagValue(this, tagvaluerecord);
            }

        }
        return flag;
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        // A click on any of the four limit checkboxes updates which fields are visible.
        if(view == findViewById(R.id.enablehihi) || view == findViewById(R.id.enablehi) || view == findViewById(R.id.enablelo) || view == findViewById(R.id.enablelolo))
            loadServers();
    }
}
