package modbus.tesla.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Static helpers for the tagvalue table. Each of its rows points to one tag through tagid.
 */
public final class TagValueHelper {
	
	/**
	 * Updates only the first row that matches both tagid and tagvalue. Nothing is inserted when no
	 * row matches, and then the method returns 0.
	 */
	public static int updateTagValue(Context ctx, TagValueRecord valueObject) {

		Log.v("TeslaModbusSCADA", "ContentProviderHelper:update");
		
		int update = 0;
		
		Uri recordUri;
		// The match key is the tag id together with the value text, not the row _id.
		Cursor cursor = getCursorByTagIdAndValue(ctx, valueObject.getTagId(), valueObject.getTagValue());
		
		if (cursor.moveToFirst()) {
		    // Generate the content URI for one record
		    recordUri = ContentUris.withAppendedId(TagValueColumns.CONTENT_URI, cursor.getLong(cursor.getColumnIndex(TagValueColumns._ID)));
		    ContentValues values;
		    // Convert object values to ContentValues
	        values = valuesFromTagValue(valueObject);
			update = ctx.getContentResolver().update(
	    			recordUri, // The URI for the record to update
	    			values, // The values to update
	    			null, // Selection criteria - uses the URI for the record
	    			null); // Selection criteria - uses the URI for the record
		}
		
		cursor.close();
		return update;
	}
	
	/**
	 * _id is left out, so an insert gets a new id from the provider.
	 */
	private static ContentValues valuesFromTagValue(TagValueRecord valueObject) {
    	
    	Log.v("TeslaModbusSCADA", "ContentProviderHelper:getValues");
    	
    	// Convert object values to ContentValues
    	ContentValues values = new ContentValues();
        values.put("tagid", valueObject.getTagId());
        values.put("tagvalue", valueObject.getTagValue());        
        values.put("valuetext", valueObject.getValueText());
        values.put("res2", valueObject.getRes2());
        return values;
    }
	
    /**
     * Both columns must match exactly. The caller must close the returned cursor.
     */
    public static Cursor getCursorByTagIdAndValue(Context ctx, long tagId, String tagValue) {
    	
    	Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorByTagIdAndVale " + Long.toString(tagId) + " " + tagValue);
    	
    	// Configure WHERE section
    	String selectionClause = "tagid=? AND tagvalue=?";
    	String[] selectionArgs = { Long.toString(tagId), tagValue};
    	// Execute query
    	Cursor cursor = ctx.getContentResolver().query(
    			TagValueColumns.CONTENT_URI, // The content URI of the table
    			null, // The columns to return for each row
    			selectionClause, // Selection criteria
    			selectionArgs, // Selection criteria
    			null); // The sort order for the returned rows
    	return cursor;    	
    }
		
	/**
	 * Deletes every value row of the tag with one statement. It does nothing if the tag has no
	 * values.
	 */
	public static void deleteTagValuesByTagId(Context ctx, long tagId) {
		
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:deleteTagValuesByTagId " + Long.toString(tagId));
		
    	// Configure WHERE section
    	String selectionClause = "tagid=?";
    	String[] selectionArgs = { Long.toString(tagId)};
    	
    	ctx.getContentResolver().delete(
    			TagValueColumns.CONTENT_URI, // The content URI of the table
    			selectionClause, // Selection criteria
    			selectionArgs); // Selection criteria		
	}
	
	/**
	 * Inserts a copy of each value row of oldTagId under newTagId. The source rows are left as
	 * they are.
	 */
	public static void copyTagValuesByTagId(Context ctx, long oldTagId, long newTagId) {
		
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:copyTagValuesByTagId " + Long.toString(oldTagId) + " " + Long.toString(newTagId));
		
		ContentValues values;
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorByTagId " + Long.toString(oldTagId));
		// Select all values of the old tag
		String selectionClause = "tagid=?";
		String[] selectionArgs = { Long.toString(oldTagId)};
		Cursor dbCursor = ctx.getContentResolver().query(
				TagValueColumns.CONTENT_URI, // The content URI of the table
				null, // The columns to return for each row
				selectionClause, // Selection criteria
				selectionArgs, // Selection criteria
				null); // The sort order for the returned rows
		
		// moveToFirst returns false on an empty result, so a tag with no values copies nothing.
		if (dbCursor.moveToFirst()) {
			while (!dbCursor.isAfterLast()) {
				Log.v("TeslaModbusSCADA", "ContentProviderHelper:getValues");
		    	// Convert database values to ContentValues
		    	values = new ContentValues();
		    	// Data type conversion needed
		        values.put("tagid", dbCursor.getLong(dbCursor.getColumnIndex("tagid")));
		        values.put("tagvalue", dbCursor.getString(dbCursor.getColumnIndex("tagvalue")));        
		        values.put("valuetext", dbCursor.getString(dbCursor.getColumnIndex("valuetext")));
		        // The tagid just read is replaced with newTagId before the insert. _id is not
		        // copied, so each copy gets a new id.
		        values.put("res2", dbCursor.getString(dbCursor.getColumnIndex("res2")));
		        // Change tag id
		        values.put("tagid", newTagId);
		        // Insert the copied value record
		        ctx.getContentResolver().insert(
		        		TagValueColumns.CONTENT_URI, // The content URI of the table
		        		values); // A Map containing the new column values
			    dbCursor.moveToNext();
			}
		}
		
		dbCursor.close();
		return;
	}
		
	public static Uri insertTagValue(Context ctx, TagValueRecord valueObject) {
	    
    	Log.v("TeslaModbusSCADA", "ContentProviderHelper:insert");
    	// Get ContentValues from object
    	ContentValues values = valuesFromTagValue(valueObject);
        Uri uri = ctx.getContentResolver().insert(
        		TagValueColumns.CONTENT_URI, // The content URI of the table
        		values); // A Map containing the new column values
        return uri;
    }
}
