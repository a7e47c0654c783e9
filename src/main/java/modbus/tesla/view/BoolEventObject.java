/*
 * Mirrors a boolean tag as an on/off event with two display texts. loadFromCursor reads the
 * captions for "false" and "true" from the tag-value table, sets the starting state from the row's
 * value, and then listens on the tag's node. Each update2 call maps the node's new value to state
 * 0 or 1; only when that differs from the stored state does it show the matching text and publish
 * the current time. A handle of 1 inverts the mapping.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import modbus.tesla.client.TagListener;
import modbus.tesla.provider.TagValueHelper;

public final class BoolEventObject extends DataObject implements TagListener {
    private final String logPrefix ="BoolEventObject:";

    /**
     * Captions for states 1 and 0; each stays null when the tag-value table has no row for it.
     */
    String trueText, falseText;

    long handle;

    @Override
    public void update2() {
        if (node == null) return; // Не работаем, если нет подключенного тега
        String value = node.getValue();
        String eventDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Only a change acts: with handle 0 and precision 0, value "true" sets state 1 and
        // publishes, but a repeated "true" matches neither branch. Values other than "true" and
        // "false" are ignored.
        if (precision == 0 && (value.equals("true") && handle == 0 || value.equals("false") && handle == 1)) {
            precision = 1;
            sendValue();
            publish(eventDate);
        } else if (precision == 1 && (value.equals("false") && handle == 0 || value.equals("true") && handle == 1)) {
            precision = 0;
            sendValue();
            publish(eventDate);
        }
    }

    @Override
    public void loadFromCursor(Context context, Cursor c) {
        Log.v("TeslaModbusSCADA", logPrefix +"CreateObject");

        super.loadFromCursor(context, c);
        handle = c.getLong(c.getColumnIndex("handle"));
        Cursor cursor;
        cursor = TagValueHelper.getCursorByTagIdAndValue(context, this.id, "false");
        if (cursor.moveToFirst()) {
            falseText = cursor.getString(cursor.getColumnIndex("valuetext"));
        }
        cursor.close();
        cursor = TagValueHelper.getCursorByTagIdAndValue(context, this.id, "true");
        if (cursor.moveToFirst()) {
            trueText = cursor.getString(cursor.getColumnIndex("valuetext"));
        }
        cursor.close();
        // The starting state is shown but not published; a value that is neither string leaves
        // precision unchanged.
        String value = c.getString(c.getColumnIndex("value"));
        if (value.equals("true") && handle == 0 || value.equals("false") && handle == 1) {
            precision = 1;
        } else if (value.equals("false") && handle == 0 || value.equals("true") && handle == 1) {
            precision = 0;
        }
        sendValue();
        if (node != null) {
            node.addListener(this);
        }
    }
    
    /**
     * Any precision other than 0 or 1 leaves the format as it was.
     */
    private void sendValue() {
        if (precision == 1) super.setFormat(trueText, 0, 1);
        else if (precision == 0) super.setFormat(falseText, 0, 0);
    }

}
