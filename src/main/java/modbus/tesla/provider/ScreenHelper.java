/*
 * Reads and writes rows of the screen table through the content resolver, where the orientation
 * column separates screen kinds: the filtered queries select 0, 1 or 2, and the sorted one
 * everything below 2. Insert, update and copy all build their values through getScreenValues, so
 * the same five columns are always set together. Swapping, copying and deleting a screen also call
 * ObjectHelper, so the objects carrying that screen id follow the screen row. Methods returning a
 * Cursor leave it open for the caller.
 */
package modbus.tesla.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.List;

//Maps to screen database table

public final class ScreenHelper
{
	public static int updateScreen(Context context, long id, String screenname, long screentype, String backgroundcolor, String backgroundimage)	{
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:updateScreen" ); 
		final Uri screenuri = ContentUris.withAppendedId( ScreenColumns.CONTENT_URI, id);
		// size is passed as 0, so every update resets the stored size along with the four given
		// fields.
		ContentValues values = getScreenValues(0, screenname, screentype, backgroundcolor, backgroundimage);
		return context.getContentResolver().update(screenuri, values, null, null);
	}
	
	/**
	 * Builds the five columns shared by insert, update and copy; _id is never set, so the values
	 * can be inserted as a new row.
	 */
	private static ContentValues getScreenValues(long size, String screenname, long screentype, String backgroundcolor, String backgroundimage) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getValues");
		ContentValues values = new ContentValues();
		values.put("size", size);
		values.put("name", screenname);
		values.put("orientation", screentype);	
		values.put("backgroundcolor", backgroundcolor);
		values.put("backgroundimage", backgroundimage);			
		return values;	
	}
	
	/**
	 * Reads a positioned cursor's current row back into the same five columns, keeping its stored
	 * size, whereas insertScreen and updateScreen pass 0.
	 */
	private static ContentValues getCursorScreenValues(Cursor cursor) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getValues");
		return getScreenValues(cursor.getLong(cursor.getColumnIndex("size")), cursor.getString(cursor.getColumnIndex("name")), 
			cursor.getLong(cursor.getColumnIndex("orientation")), cursor.getString(cursor.getColumnIndex("backgroundcolor")),
			 cursor.getString(cursor.getColumnIndex("backgroundimage")));		
	}
	
	public static Cursor getAllScreens(Context context) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getAll");
		return context.getContentResolver().query(ScreenColumns.CONTENT_URI, null, null, null, null);
	}
	
	public static Cursor getScreenCursor(Context context, long id)
	{
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursor " + Long.toString(id));		
		Uri uri = ContentUris.withAppendedId( ScreenColumns.CONTENT_URI, id);
		return context.getContentResolver().query(uri, null, null, null, null);
	}
	
	public static Uri insertScreen(Context context, String screenname, long screentype, String backgroundcolor, String backgroundimage) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:insertScreen"); 
		// New screens start with size 0; copyScreen reads the new row id back from a URI returned
		// the same way.
		ContentValues values = getScreenValues(0, screenname, screentype, backgroundcolor, backgroundimage);
		return context.getContentResolver().insert(ScreenColumns.CONTENT_URI, values);
	}
	
	/**
	 * pos1 and pos2 are screen ids: the two rows trade their stored columns, then their objects
	 * trade screen ids, so each screen's content and objects move to the other id together.
	 * Nothing is changed unless both rows exist.
	 */
	public static void replaceScreens(Context context, long pos1, long pos2) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:replaceScreens" + 
		Long.toString(pos1) + " " + Long.toString(pos2));
		final Uri uri1 = ContentUris.withAppendedId( ScreenColumns.CONTENT_URI, pos1);
		final Uri uri2 = ContentUris.withAppendedId( ScreenColumns.CONTENT_URI, pos2);
		Log.d("TeslaModbusSCADA", "ContentProviderHelper:replace uris =" + uri1 + " " + uri2);
		Cursor screen1 = context.getContentResolver().query(uri1, null, null, null, null);
		Cursor screen2 = context.getContentResolver().query(uri2, null, null, null, null);
		if (screen1.moveToFirst() && screen2.moveToFirst()) {
			ContentValues s1values = ScreenHelper.getCursorScreenValues(screen1);
			context.getContentResolver().update(uri2, s1values, null, null);
			ContentValues s2values = ScreenHelper.getCursorScreenValues(screen2);
			context.getContentResolver().update(uri1, s2values, null, null);
			ObjectHelper.replaceScreenIds(context, pos1, pos2);
		}
		screen1.close();
		screen2.close();
	}	

	public static Cursor getGeneralAndPopupSorted(Context context) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getGeneralAndPopupSorted");
		String[] projection = { "_id", "name", "orientation" };
		final String[] args = { "2" };
		// Keeps rows whose orientation is below 2, so sorting by orientation lists all 0 rows
		// before all 1 rows; only _id, name and orientation are returned.
		return context.getContentResolver().query(ScreenColumns.CONTENT_URI, projection, "orientation<?",  args, "orientation ASC");	
	}

	public static void deleteScreen(Context context, long id) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:deleteScreen");
		final Uri uri= ContentUris.withAppendedId(ScreenColumns.CONTENT_URI,  id);
		Log.d("TeslaModbusSCADA", "ContentProviderHelper:delete uri =" + uri);
		// The screen row is deleted first and its objects and their tags afterwards; the objects
		// are removed even when num reports no screen row deleted.
		int num = context.getContentResolver().delete(uri, null, null);
		Log.d("TeslaModbusSCADA", "ContentProviderHelper:delete num=" + num);
		// Now delete all objects at that screen ID
		ObjectHelper.deleteObjectsByScreenId(context, id);		
	}
	
	public static Cursor getAllGeneral(Context context) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getAllGeneral");	
		final String[] args = { "0" };
		return context.getContentResolver().query(ScreenColumns.CONTENT_URI, null, "orientation=?", args, null);
	}	
	
	public static void copyScreen(Context context, long id) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:copyScreen");
		final Uri uri= ContentUris.withAppendedId(ScreenColumns.CONTENT_URI,  id);
		Log.d("TeslaModbusSCADA", "ContentProviderHelper:copy uri =" + uri);
		Cursor screen = context.getContentResolver().query(uri, null, null, null, null);
		// Nothing is inserted or copied unless the source screen exists; the copy keeps the
		// source's size.
		if (screen.moveToFirst())	{
			ContentValues values = getCursorScreenValues(screen);
			Uri newuri = context.getContentResolver().insert(ScreenColumns.CONTENT_URI, values);  //Insert new screen
			// The new screen id comes from the second path segment of the returned URI and becomes
			// the target screen for the object copies.
			List<String> newUris = newuri.getPathSegments();
			String uriString = newUris.get(1);
			long newId = Long.parseLong(uriString);
			//Now need to retrieve the new screenID and copy the old screen to the new screen
			ObjectHelper.copyObjectsByScreenId(context, id, newId);
		}		
		screen.close();
	}
	
	public static Cursor getAllPopup(Context context) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getAllPopup");
		final String[] args = { "1" };
		return context.getContentResolver().query(ScreenColumns.CONTENT_URI, null, "orientation=?", args, null);
	}
	
	public static Cursor getAllScript(Context context) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getAllScript");
		// Same filter as getAllGeneral and getAllPopup with orientation 2, the value that
		// getGeneralAndPopupSorted leaves out.
		final String[] args = { "2" };
		return context.getContentResolver().query(ScreenColumns.CONTENT_URI, null, "orientation=?", args, null);
	}	
}
