/*
 * Turns an analog tag value into one of five alarm states, HiHi, Hi, Lo, LoLo and Normal, and
 * shows the text configured for the current state. loadFromCursor reads from the database which
 * limits are enabled, along with their values and texts. It then picks an initial state without
 * hysteresis and registers the object as a listener on its node. update2 re-evaluates the node's
 * value, using typeId as a hysteresis band around each limit. On each state change it sets the
 * display format and publishes a time-stamped event through the superclass.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import modbus.tesla.client.TagListener;
import modbus.tesla.provider.TagValueHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * AnalogEven object!
 */
public final class AnalogEventObject extends DataObject implements TagListener {
    /**
     * Logging tag.
     */
    private final String logTag = "AnalogEventObject:";

    /**
     * State of AnalogEvent object.
     */
    private String state;

    /**
     * Enabled state of HiHi limit.
     */
    private boolean hiHiEnabled;

    /**
     * Enabled state of Hi limit.
     */
    private boolean hiEnabled;

    /**
     * Enabled state of Lo limit.
     */
    private boolean loEnabled;

    /**
     * Enabled state of LoLo limit.
     */
    private boolean loLoEnabled;

    /**
     * HiHi limit value.
     */
    private double hiHiLimit;

    /**
     * Hi limit value.
     */
    private double hiLimit;

    /**
     * Lo limit value.
     */
    private double loLimit;

    /**
     * LoLo limit value.
     */
    private double loLoLimit;

    /**
     * HiHi text for the object.
     */
    private String hiHiText;

    /**
     * Hi text for the object.
     */
    private String hiText;

    /**
     * Lo text for the object.
     */
    private String loText;

    /**
     * LoLo text for the object.
     */
    private String loLoText;

    /**
     * Normal text for the object.
     */
    private String normalText;

    /**
     * Type id or the object.
     */
    private double typeId;

    /**
     * Limits stay 0 and texts null until loadFromCursor fills them, and state stays null until
     * then too.
     */
    public AnalogEventObject() {
        super();

        state = null;
        hiHiEnabled = false;
        hiEnabled = false;
        loEnabled = false;
        loLoEnabled = false;
    }

    /**
     * HiHi and LoLo pass 1000 as the second argument, Hi and Lo pass 0, and only Normal passes 0
     * as the third. A state outside the five names leaves the format untouched, so callers must
     * set state before calling.
     */
    private void fireStateText() {
        if (state.equals("HiHi")) {
            super.setFormat(hiHiText, 1000, 1);
        } else if (state.equals("Hi")) {
            super.setFormat(hiText, 0, 1);
        } else if (state.equals("Lo")) {
            super.setFormat(loText, 0, 1);
        } else if (state.equals("LoLo")) {
            super.setFormat(loLoText, 1000, 1);
        } else if (state.equals("Normal")) {
            super.setFormat(normalText, 0, 0);
        }
    }

    @Override
    public final void update2() {
        double val;
        String currentDateandTime;

        if (node == null) {
            return;
        }
        try {
            // A non-numeric value is logged and leaves the state as it was.
            val = Double.parseDouble(node.getValue());
        } catch (NumberFormatException e) {
            Log.e("TeslaModbusSCADA", logTag + e.toString());
            return;
        }
        // The timestamp is taken in local time before evaluation and is used only if the state
        // changes.
        currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        boolean fireEvent = false;
        // Check if val > HiHiLimit + typeId
        if (hiHiEnabled && val > hiHiLimit + typeId && !"HiHi".equals(state)) {
            state = "HiHi";
            fireEvent = true;
        }
        // Check if val > HiLimit + typeId
        else if (hiEnabled && val > hiLimit + typeId && !"Hi".equals(state)) {
            // This keeps HiHi until the value falls below hiHiLimit - typeId. With hiHiLimit 90,
            // hiLimit 70 and typeId 2, a value of 89 leaves HiHi in place, while 87 passes 87 < 88
            // and drops to Hi.
            if (!hiHiEnabled || (val < hiHiLimit - typeId || !"HiHi".equals(state))) {
                state = "Hi";
                fireEvent = true;
            }
        }
        // Check if val < LoLoLimit - typeId
        else if (loLoEnabled && val < loLoLimit - typeId && !"LoLo".equals(state)) {
            state = "LoLo";
            fireEvent = true;
        }
        // Check if val < LoLimit - typeId
        else if (loEnabled && val < loLimit - typeId && !"Lo".equals(state)) {
            // This mirrors the Hi case: LoLo holds until the value rises above loLoLimit + typeId.
            if (!loLoEnabled || (val > loLoLimit + typeId || !"LoLo".equals(state))) {
                state = "Lo";
                fireEvent = true;
            }
        }
        // Check if fall back to Normal state
        else if (!"Normal".equals(state)) {
            // factor is 1 when leaving a low state and 0 when leaving a high one, so typeId
            // applies only on the side being left. With hiLimit 70 and typeId 2, Hi returns to
            // Normal at 68 but not at 69. A disabled Lo or Hi falls back to LoLo or HiHi, and a
            // side with neither enabled passes.
            int factor = 0;
            if ("Lo".equals(state) || "LoLo".equals(state)) {
                factor += 1;
            }
            // Check that the value is back above the enabled low limit
            if ((loEnabled && val >= loLimit + typeId * factor)
                    || (!loEnabled && loLoEnabled && val >= loLoLimit + typeId * factor)
                    || (!loEnabled && !loLoEnabled)) {
                // Check that the value is back below the enabled high limit
                if ((hiEnabled && val <= hiLimit - typeId * (1 - factor))
                        || (!hiEnabled && hiHiEnabled && val <= hiHiLimit - typeId * (1 - factor))
                        || (!hiEnabled && !hiHiEnabled)) {
                    state = "Normal";
                    fireEvent = true;
                }
            }
        }
        // state changed so fire and publish event
        if (fireEvent) {
            fireStateText();
            super.publish(currentDateandTime);
        }
    }

    @Override
    public final void loadFromCursor(final Context context, final Cursor c) {
        Cursor details = null;
        double val;
        long handle;

        Log.v("TeslaModbusSCADA", "AnalogEventObject:CreateObject");
        super.loadFromCursor(context, c);
        // handle is a bit mask: bit 0 enables HiHi, bit 1 Hi, bit 2 Lo and bit 3 LoLo, so 0x05
        // enables HiHi and Lo only.
        handle = c.getLong(c.getColumnIndex("handle"));
        if ((handle & 0x01) == 0x01) {
            hiHiEnabled = true;
        }
        if ((handle & 0x02) == 0x02) {
            hiEnabled = true;
        }
        if ((handle & 0x04) == 0x04) {
            loEnabled = true;
        }
        if ((handle & 0x08) == 0x08) {
            loLoEnabled = true;
        }
        try {
            // typeid holds the band update2 uses. Each level is looked up by tag id and name: res2
            // holds its limit and valuetext its text. A level with no row keeps limit 0 and a null
            // text.
            typeId = Double.parseDouble(c.getString(c.getColumnIndex("typeid")));
            details = TagValueHelper.getCursorByTagIdAndValue(context, id, "Normal");
            if (details.moveToFirst()) {
                normalText = details.getString(details.getColumnIndex("valuetext"));
            }
            if (hiHiEnabled) {
                // The previous cursor is closed before the variable is reused, and the finally
                // block closes whichever cursor is left.
                details.close();
                details = TagValueHelper.getCursorByTagIdAndValue(context, id, "HiHi");
                if (details.moveToFirst()) {
                    hiHiLimit = Double.parseDouble(details.getString(details.getColumnIndex("res2")));
                    hiHiText = details.getString(details.getColumnIndex("valuetext"));
                }
            }
            if (hiEnabled) {
                details.close();
                details = TagValueHelper.getCursorByTagIdAndValue(context, id, "Hi");
                if (details.moveToFirst()) {
                    hiLimit = Double.parseDouble(details.getString(details.getColumnIndex("res2")));
                    hiText = details.getString(details.getColumnIndex("valuetext"));
                }
            }
            if (loEnabled) {
                details.close();
                details = TagValueHelper.getCursorByTagIdAndValue(context, id, "Lo");
                if (details.moveToFirst()) {
                    loLimit = Double.parseDouble(details.getString(details.getColumnIndex("res2")));
                    loText = details.getString(details.getColumnIndex("valuetext"));
                }
            }
            if (loLoEnabled) {
                details.close();
                details = TagValueHelper.getCursorByTagIdAndValue(context, id, "LoLo");
                if (details.moveToFirst()) {
                    loLoLimit = Double.parseDouble(details.getString(details.getColumnIndex("res2")));
                    loLoText = details.getString(details.getColumnIndex("valuetext"));
                }
            }
            val = Double.parseDouble(c.getString(c.getColumnIndex("value")));
        } catch (NumberFormatException e) {
            Log.e("TeslaModbusSCADA", logTag + e.toString());
            state = "Normal";
            fireStateText();
            if (node != null) {
                node.addListener(this);
            }
            return;
        } finally {
            if (details != null) {
                details.close();
            }
        }
        // The initial state compares against the bare limits without typeId. With hiHiLimit 90 and
        // hiLimit 70, a stored value of 80 starts in Hi.
        if (hiHiEnabled && val > hiHiLimit) {
            state = "HiHi";
        } else if (hiEnabled && val > hiLimit && (!hiHiEnabled || val < hiHiLimit)) {
            state = "Hi";
        } else if (loLoEnabled && val < loLoLimit) {
            state = "LoLo";
        } else if (loEnabled && val < loLimit && (!loLoEnabled || val > loLoLimit)) {
            state = "Lo";
        } else {
            state = "Normal";
        }
        fireStateText();
        if (node != null) {
            node.addListener(this);
        }
    }
}
