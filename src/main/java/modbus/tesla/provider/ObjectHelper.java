/*
 * Reads and writes rows of the object table through the content resolver, and keeps each object's
 * tags in step through TagHelper whenever objects are pasted, copied, swapped or deleted. A row is
 * handled either as ContentValues from getCursorValues, used to clone or overwrite rows, or as
 * fields of a DeviceConfig filled by loadObjectRow and written back through getObjectValues. Paste
 * and copy insert a clone, parse the new id from the returned URI, then copy the source object's
 * tags onto it; deletes remove the tags before the object row. Methods returning a Cursor leave it
 * open for the caller to close.
 */
package modbus.tesla.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.List;

//Maps to the object database table

// Which object attributes are stored to which column

public final class ObjectHelper {
	
	/**
	 * Writes the given values into the row addressed by id and returns the count of updated rows
	 * that the provider reports.
	 */
	public static int updateObject(Context context, long id, ContentValues values)
	{
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:updateObject " + Long.toString(id));
		final Uri criteria = ContentUris.withAppendedId( ObjectColumns.CONTENT_URI, id);
		return context.getContentResolver().update(criteria, values, null, null);	
	}

    /**
     * Copies twelve columns of the cursor's current row and leaves out _id, so the result can be
     * inserted as a new row or written over another row without touching that row's key. The
     * cursor must already be positioned on a row.
     */
    public static ContentValues getCursorValues(Cursor cursor) {
    	Log.v("TeslaModbusSCADA", "ContentProviderHelper:getValues");
    	ContentValues values = new ContentValues();
		values.put("screenid", cursor.getLong(cursor.getColumnIndex("screenid")));
		values.put("posx", cursor.getLong(cursor.getColumnIndex("posx")));
		values.put("posy", cursor.getLong(cursor.getColumnIndex("posy")));
		values.put("typeid", cursor.getLong(cursor.getColumnIndex("typeid")));      	
		values.put("name", cursor.getString(cursor.getColumnIndex("name")));
    	values.put("color", cursor.getString(cursor.getColumnIndex("color")));
    	values.put("backgroundcolor", cursor.getString(cursor.getColumnIndex("backgroundcolor")));
    	values.put("width", cursor.getLong(cursor.getColumnIndex("width")));		
		values.put("height", cursor.getLong(cursor.getColumnIndex("height")));
		values.put("size", cursor.getLong(cursor.getColumnIndex("size")));
		values.put("display", cursor.getString(cursor.getColumnIndex("display")));
		values.put("res1", cursor.getLong(cursor.getColumnIndex("res1")));
    	return values;
    }	
    
	/**
	 * Stores DeviceConfig fields in the object table's columns: server id in screenid, mode in
	 * posx, policy in posy, timeout in typeid, IP address in color, subnet mask in
	 * backgroundcolor, poll and retry intervals in width and height, delay in size and description
	 * in display. loadObjectRow reads the same pairs back, so the two must change together. res1
	 * is not written, so an insert leaves it to the provider and an update leaves it as stored.
	 */
	private static ContentValues getObjectValues(DeviceConfig config) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getValues");	
		ContentValues values = new ContentValues();
		values.put("screenid", config.getServerId());
		values.put("posx", config.getMode());
		values.put("posy", config.getPolicy());
		values.put("typeid", config.getTimeout());      	
		values.put("name", config.getName());
    	values.put("color", config.getIpAddress());
    	values.put("backgroundcolor", config.getSubnetMask());
    	values.put("width", config.getPollInterval());		
		values.put("height", config.getRetryInterval());
		values.put("size", config.getDelay());
		values.put("display", config.getDescription());	
		return values;
	}	

    
	public static Cursor getCursorByTypeId(Context context, int typeId) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorbyTypeId " + Integer.toString(typeId));
		final String[] args = { Integer.toString(typeId) };
		return context.getContentResolver().query(ObjectColumns.CONTENT_URI, null, "typeid=?", args, null);
	}
	
	/**
	 * The delete, copy and replace methods below each walk this cursor to reach every object on
	 * one screen.
	 */
	public static Cursor getCursorByScreenId(Context context, long screenid) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorByScreenId " + Long.toString(screenid));
		final String[] args = { Long.toString(screenid) };
		return context.getContentResolver().query(ObjectColumns.CONTENT_URI, null, "screenid=?", args, null);
	}	
	
	//Get cursor by screen id and res1
	public static Cursor getCursorByScreenIdAndRes1(Context context, long screenid, long res1) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorByScreenId " + Long.toString(screenid) + " re1=" + Long.toString(res1));
		// The two ids are bound in the order of the placeholders, screenid first, so only rows
		// matching both values are returned.
		final String[] args = { Long.toString(screenid), Long.toString(res1)};
		return context.getContentResolver().query(ObjectColumns.CONTENT_URI, null, "screenid=? AND res1=?", args, null);
	}		
	
	/**
	 * Returns an open cursor over the row addressed by id; callers in this class close it
	 * themselves.
	 */
	public static Cursor getCursorById(Context context, Long id) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursor" + Long.toString(id));	
		final Uri criteria = ContentUris.withAppendedId( ObjectColumns.CONTENT_URI, id);
		return context.getContentResolver().query(criteria, null, null, null, "_id ASC");
	}
	
	//Get cursor row from object Id and transfers values into objectRow
	public static void loadObjectRow(Context context, DeviceConfig row) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getObjectRow"); 
		Cursor existing = ObjectHelper.getCursorById(context, row.getId());
		// Fields of row are set only when a row with that id exists; otherwise row keeps the
		// values it already had.
		if (existing.moveToFirst()) {	
			row.setServerId( existing.getLong(existing.getColumnIndex("screenid")));
			row.setMode( existing.getInt(existing.getColumnIndex("posx")));
			row.setPolicy( existing.getInt(existing.getColumnIndex("posy")));
			row.setTimeout( existing.getLong(existing.getColumnIndex("typeid")));      	
			row.setName( existing.getString(existing.getColumnIndex("name") ));
	    	row.setIpAddress( existing.getString(existing.getColumnIndex("color") ));
	    	row.setSubnetMask( existing.getString(existing.getColumnIndex("backgroundcolor") ));
	    	row.setPollInterval( existing.getLong(existing.getColumnIndex("width")));		
			row.setRetryInterval( existing.getLong(existing.getColumnIndex("height")));
			row.setDelay( existing.getLong(existing.getColumnIndex("size")));
			row.setDescription( existing.getString(existing.getColumnIndex("display")));			
		}
		existing.close();
	}
	
	public static int updateObjectRow(Context context, DeviceConfig row) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:updateObject");
		final Uri criteria = ContentUris.withAppendedId( ObjectColumns.CONTENT_URI, row.getId());
		// Every mapped DeviceConfig field is written over the row, while res1 is not part of the
		// values and stays as stored.
		return context.getContentResolver().update(criteria, getObjectValues(row), null, null);
	}
	
	public static long pasteObject(Context context, long id, long screenid) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:pasteObject " + Long.toString(id));	
		Cursor existing = ObjectHelper.getCursorById(context, id);
		if (existing.moveToFirst())
		{	
			ContentValues values = ObjectHelper.getCursorValues(existing);	
			// The clone takes every column but _id from the source, then moves to screenid and
			// shifts 10 units on both axes, e.g. a source at posx 100, posy 40 is pasted at 110,
			// 50.
			values.put("screenid", screenid);
			int posx = existing.getInt(existing.getColumnIndex("posx"));
			int posy = existing.getInt(existing.getColumnIndex("posy"));
			existing.close();
			posx += 10;
			posy += 10;
			values.put("posx", posx);
			values.put("posy", posy);
			final Uri uri = context.getContentResolver().insert(ObjectColumns.CONTENT_URI, values);			
			// The new id is the second segment of the returned URI's path, e.g. a two-segment path
			// ending in 57 gives objectId 57.
			List<String> newUris = uri.getPathSegments();
			String uriString = newUris.get(1);
			long objectId = Long.parseLong(uriString);
			// Tags are copied only after the insert, because the new object's id is known only
			// from the returned URI.
			TagHelper.copyTagsByObjectId(context, id, objectId);
			return objectId;				
		}
		else
		{
			existing.close();
			// -1 tells the caller that no object with that id existed and nothing was pasted.
			return -1;
		}		
	}		
	
	
	public static void deleteObjectsByRes1(Context context, long value) {
		Log.v("TeslaModbusSCADA",  "ContentProviderHelper:deleteOjbectsByRes1");
		// value is passed as the screen id and res1 is fixed to 1, so only objects on that screen
		// whose res1 equals 1 are deleted.
		Cursor objectCursor = ObjectHelper.getCursorByScreenIdAndRes1(context, value, 1);
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
		objectCursor.moveToFirst();
		while (!objectCursor.isAfterLast()) {
			final long objectid = objectCursor.getLong(objectCursor.getColumnIndex( "_id"));
			// Tags are removed before the object row, using the object id read from the current
			// cursor row.
			TagHelper.deleteTagsByObjectId(context, objectid);
			final Uri uri= ContentUris.withAppendedId(ObjectColumns.CONTENT_URI,  objectid);
			context.getContentResolver().delete(uri, null, null);
			objectCursor.moveToNext();
		}
		objectCursor.close();
	}
	
	public static Uri insertObject(Context context, DeviceConfig row) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:insertObject" ); 
		return context.getContentResolver().insert(ObjectColumns.CONTENT_URI, getObjectValues(row));	
	}
		
	public static void deleteObjectsByScreenId(Context context, long screenid) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:deleteObjectsByScreenId " + Long.toString(screenid));
		// Same tag-then-row delete as deleteObjectsByRes1, but for every object on the screen
		// whatever its res1.
		Cursor objectCursor = ObjectHelper.getCursorByScreenId(context, screenid);
		objectCursor.moveToFirst();
		while (!objectCursor.isAfterLast()) {
			final long objectid = objectCursor.getLong(objectCursor.getColumnIndex( "_id"));
			TagHelper.deleteTagsByObjectId(context, objectid);
			final Uri uri= ContentUris.withAppendedId(ObjectColumns.CONTENT_URI,  objectid);
			context.getContentResolver().delete(uri, null, null);
			objectCursor.moveToNext();
		    }
		objectCursor.close();
	}

	/**
	 * Exchanges the stored columns of two object rows so each id ends up holding the other's data;
	 * _id stays in place.
	 */
	public static void swapObjectIds(Context context, long objectid1, long objectid2) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:changeObjectIds " + Long.toString(objectid1) + " " + Long.toString(objectid2));
		Cursor object1 = ObjectHelper.getCursorById(context, objectid1);
		Cursor object2 = ObjectHelper.getCursorById(context, objectid2);
		// Nothing changes unless both ids exist, and both cursors are closed on either path.
		if (object1.moveToFirst() && object2.moveToFirst())	{
			ContentValues o1values = ObjectHelper.getCursorValues(object1);
			ContentValues o2values = ObjectHelper.getCursorValues(object2);
			final Uri uri1= ContentUris.withAppendedId(ObjectColumns.CONTENT_URI,  objectid1);
			final Uri uri2= ContentUris.withAppendedId(ObjectColumns.CONTENT_URI,  objectid2);
			// Both value sets are read before either update, so the second update writes object1's
			// original data and not what the first update just stored.
			context.getContentResolver().update(uri1, o2values, null, null);
			context.getContentResolver().update(uri2, o1values, null, null);	
			//Now swap Tag objectids for these two objects
 			TagHelper.changeTagsObjectIds(context, objectid1, objectid2);	
		}
		object1.close();
		object2.close();
	}
	
	/**
	 * Clones every object on screen sourceid onto screen copyid, inserting one row per object and
	 * copying its tags onto the new id.
	 */
	public static void copyObjectsByScreenId(Context context, long sourceid, long copyid) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:copyObjectsByScreenId " + Long.toString(sourceid) + " " + Long.toString(copyid));
		final Cursor objectCursor = ObjectHelper.getCursorByScreenId(context, sourceid);
		objectCursor.moveToFirst();
		while (!objectCursor.isAfterLast()) {
			ContentValues values = ObjectHelper.getCursorValues(objectCursor);
			// Positions are kept as in the source, without pasteObject's 10-unit offset.
			values.put("screenid", copyid);
			Uri uri = context.getContentResolver().insert(ObjectColumns.CONTENT_URI, values);
			// The new object id is parsed from the second path segment of the returned URI, as in
			// pasteObject.
			List<String> newUris = uri.getPathSegments();
			String uriString = newUris.get(1);
			long newObjectId = Long.parseLong(uriString);
			final long objectid = objectCursor.getLong(objectCursor.getColumnIndex( "_id")); //get the object id of this object
			TagHelper.copyTagsByObjectId(context, objectid, newObjectId);
			objectCursor.moveToNext();
		 }
		objectCursor.close();
	}	
	//Swaps the screenid stored in objects between two screens
	public static void replaceScreenIds(Context context, long oldid, long newid) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:replaceScreenIds " + 
		Long.toString(oldid) + " " + Long.toString(newid));
		Cursor oldObjects = getCursorByScreenId(context, oldid);
		// Both cursors are opened before any row is updated, so newObjects holds only the objects
		// that started on newid; querying it after the first loop would also return the objects
		// just moved there and send them back to oldid.
		Cursor newObjects = getCursorByScreenId(context, newid);
		//Replace all instances of oldid with newid
		oldObjects.moveToFirst();
		// Each row is updated alone by its id with only screenid set, leaving all its other
		// columns as stored.
		while (!oldObjects.isAfterLast()) {
			ContentValues values = new ContentValues();
			values.put("screenid", newid);
			long objectid = oldObjects.getLong(oldObjects.getColumnIndex( "_id"));
			final Uri uri= ContentUris.withAppendedId(ObjectColumns.CONTENT_URI,  objectid);
			context.getContentResolver().update(uri, values, null, null);
			oldObjects.moveToNext();
		    }
		oldObjects.close();
		newObjects.moveToFirst();
		while (!newObjects.isAfterLast()) {
			ContentValues values = new ContentValues();
			values.put("screenid", oldid);
			long objectid = newObjects.getLong(newObjects.getColumnIndex( "_id"));
			final Uri uri= ContentUris.withAppendedId(ObjectColumns.CONTENT_URI,  objectid);
			context.getContentResolver().update(uri, values, null, null);	
			newObjects.moveToNext();
		    }		
		newObjects.close();
	}
}
