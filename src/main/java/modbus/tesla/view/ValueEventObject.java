/*
 * Turns a tag's numeric value into an on/off event by comparing it with a threshold, keeping the
 * state in the inherited precision field as 1 (on) or 0 (off). loadFromCursor reads the comparison
 * mode, threshold and on/off texts, sets the starting state without publishing, and only then
 * registers as a listener on the node. update2 re-checks each new value and publishes the current
 * local time only when the state flips.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.client.TagListener;

public final class ValueEventObject extends DataObject implements TagListener {
    private double threshold;
    /**
     * Read from the "handle" column: 0 means on when value > threshold, 1 when equal, 2 when less;
     * any other mode matches no branch, so the state never changes.
     */
    long compareMode;
    /**
     * Taken from the tag's value rows for "false" and "true"; each stays null when no row is
     * found.
     */
    String offText, onText;

    private final String logTag9 = "ValueEventObject:";

    public ValueEventObject() {

    }

    /**
     * Passes the on or off text with the matching state to setFormat; a precision other than 0 or
     * 1 leaves the format as it was.
     */
    private void applyState() {
        if (precision == 1)
            super.setFormat(onText, 0, 1);
        else if (precision == 0)
            super.setFormat(offText, 0, 0);
    }

    @Override
    public final void update2() {
        if (node != null) {
            final double value;
            try {
                value = Double.parseDouble(node.getValue());
            }
            catch (NumberFormatException e) {
                Log.e("TeslaModbusSCADA", logTag9 + e.toString());
                return;
            }

            final SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // The timestamp is taken before the comparison and is used only as the published
            // payload.
            final String formattedDate = sdf.format(new Date());

            // Edge-triggered: with mode 0 and threshold 50, value 51 turns it on and publishes, 52
            // publishes nothing, and 50 turns it off and publishes again.
            if ((precision == 0) && ((value > threshold && compareMode == 0) ||
                    (value == threshold && compareMode == 1) ||
                    (value < threshold && compareMode == 2))) {
                precision = 1;
                applyState();
                super.publish(formattedDate);
            } else if ((precision == 1)
                    && ((value <= threshold && compareMode == 0) ||
                            (value != threshold && compareMode == 1) ||
                            (value >= threshold && compareMode == 2))) {
                precision = 0;
                applyState();
                super.publish(formattedDate);
            }
        }
    }

    @Override
    public final void loadFromCursor(final Context context, final Cursor cursor) {
        Log.v("TeslaModbusSCADA", logTag9 + "CreateObject");
        super.loadFromCursor(context, cursor);

        compareMode = cursor.getLong(cursor
                .getColumnIndex("handle"));

        Cursor vCursor = TagValueHelper.getCursorByTagIdAndValue(context, id,
                "false");
        if (vCursor.moveToFirst())
            offText = vCursor
                    .getString(vCursor.getColumnIndex("valuetext"));
        vCursor.close();

        vCursor = TagValueHelper.getCursorByTagIdAndValue(context, id, "true");
        if (vCursor.moveToFirst())
            onText = vCursor.getString(vCursor.getColumnIndex("valuetext"));
        vCursor.close();

        // The threshold comes from the "typeid" column; if it or the starting value fails to
        // parse, the object starts off but still listens.
        double value = 0;
        try {
            threshold = Double.parseDouble(cursor
                    .getString(cursor.getColumnIndex("typeid")));
            value = Double.parseDouble(cursor
                    .getString(cursor.getColumnIndex("value")));
        }
        catch (NumberFormatException e) {
            Log.e("TeslaModbusSCADA", logTag9 + e.toString());
            precision = 0;
            applyState();
            if (node != null)
                node.addListener(this);
            return;
        }

        // The starting state is set without publishing.
        if ((value > threshold && compareMode == 0) ||
                (value == threshold && compareMode == 1) ||
                (value < threshold && compareMode == 2)) {
            precision = 1;
        } else if ((value <= threshold && compareMode == 0) ||
                (value != threshold && compareMode == 1) ||
                (value >= threshold && compareMode == 2)) {
            precision = 0;
        }
        applyState();
        if (node != null)
            node.addListener(this);
    }
}
