/*
 * Dialog button handler that wipes the stored project through the content provider, using the
 * Settings activity as context. It first deletes every screen, then deletes objects by the screen
 * id found in each object row, and finally clears tags in one call with object id 0.
 */
package modbus.tesla.scada.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;

import modbus.tesla.provider.ObjectColumns;
import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.provider.ScreenHelper;
import modbus.tesla.provider.TagHelper;

final class ClearDataListener implements DialogInterface.OnClickListener {
    final Settings settings;

    ClearDataListener(Settings settings1) {
        settings = settings1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // The cursor is walked from first row to past-last, so an empty table skips the loop; each
        // row's _id is passed to the screen delete.
        Cursor screenCursor = ScreenHelper.getAllScreens(settings);
        for (screenCursor.moveToFirst(); !screenCursor.isAfterLast(); screenCursor.moveToNext())
            ScreenHelper.deleteScreen(settings, screenCursor.getLong(screenCursor.getColumnIndex("_id")));
        screenCursor.close();

        Context context = settings;
        Log.v("TeslaModbusSCADA", "ContentProviderHelper:getAll");
        Cursor objectCursor = context.getContentResolver().query(ObjectColumns.CONTENT_URI, null, null, null, null);
        // Objects are deleted by their screenid column rather than by their own id, so rows that
        // share a screen id cause repeated delete calls for that same id.
        for (objectCursor.moveToFirst(); !objectCursor.isAfterLast(); objectCursor.moveToNext())
            ObjectHelper.deleteObjectsByScreenId(settings, objectCursor.getLong(objectCursor.getColumnIndex("screenid")));
        objectCursor.close();

        // Tags are cleared in a single call with object id 0 rather than once per object.
        TagHelper.deleteTagsByObjectId(settings, 0L);
    }
}
