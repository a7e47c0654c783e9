package modbus.tesla.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Static helpers that read and write tag rows through the content resolver. Deleting or copying a
 * tag also deletes or copies its tagvalue rows, which point to the tag through tagid.
 */
public final class TagHelper {
	
	/**
	 * Reads the row the cursor is on now, so the caller must move the cursor onto a row first. The
	 * cursor needs every column named here (a null projection returns them all). _id is not
	 * copied, so inserting the result makes a new row with a new id.
	 */
	public static ContentValues valuesFromCursor(Cursor dbCursor) {
    	
    	Log.v("TeslaModbusSCADA", "ContentProviderHelper:getValues");
    	
    	// Convert database values to ContentValues
    	ContentValues values = new ContentValues();
    	// Data type conversion needed
        values.put("serverid", dbCursor.getLong(dbCursor.getColumnIndex("serverid")));
        values.put("name", dbCursor.getString(dbCursor.getColumnIndex("name")));        
        values.put("type", dbCursor.getLong(dbCursor.getColumnIndex("type")));
        values.put("objectid", dbCursor.getLong(dbCursor.getColumnIndex("objectid")));
        values.put("value", dbCursor.getString(dbCursor.getColumnIndex("value")));
        values.put("handle", dbCursor.getLong(dbCursor.getColumnIndex("handle")));
        values.put("nodeid", dbCursor.getString(dbCursor.getColumnIndex("nodeid")));
        values.put("typeid", dbCursor.getString(dbCursor.getColumnIndex("typeid")));
        values.put("subscriptionid", dbCursor.getLong(dbCursor.getColumnIndex("subscriptionid")));
        values.put("tagmax", dbCursor.getLong(dbCursor.getColumnIndex("tagmax")));
        values.put("tagmin", dbCursor.getLong(dbCursor.getColumnIndex("tagmin")));
        values.put("hihi", dbCursor.getLong(dbCursor.getColumnIndex("hihi")));
        values.put("lolo", dbCursor.getLong(dbCursor.getColumnIndex("lolo")));
        values.put("res1", dbCursor.getLong(dbCursor.getColumnIndex("res1")));
        values.put("res2", dbCursor.getString(dbCursor.getColumnIndex("res2")));
        values.put("event", dbCursor.getLong(dbCursor.getColumnIndex("event")));
        values.put("type", dbCursor.getLong(dbCursor.getColumnIndex("type")));
        values.put("handle", dbCursor.getLong(dbCursor.getColumnIndex("handle")));
    	return values;
    }
	
 	/**
 	 * Used for both insert and update. _id is left out, so an insert gets an id from the provider
 	 * and an update keeps the row's id.
 	 */
 	private static ContentValues valuesFromTag(TagRecord tagObject) {
    	
    	Log.v("TeslaModbusSCADA", "ContentProviderHelper:getValues");
    	
    	// Convert object values to ContentValues
    	ContentValues values = new ContentValues();
        // The order of the puts does not matter, since ContentValues is keyed by column name.
        values.put("serverid", tagObject.getServerId());
        values.put("name", tagObject.getName());
        values.put("objectid", tagObject.getObjectId());
        values.put("value", tagObject.getValue());
        values.put("nodeid", tagObject.getNodeId());
        values.put("typeid", tagObject.getTypeId());
        values.put("tagmax", tagObject.getTagMax());
        values.put("tagmin", tagObject.getTagMin());
        values.put("hihi", tagObject.getHihi());
        values.put("lolo", tagObject.getLolo());
        values.put("res1", tagObject.getRes1());
        // The res2 column holds the record's extraTags.
        values.put("res2", tagObject.getExtraTags());
        values.put("event", tagObject.getEvent());
        values.put("type", tagObject.getType());
        values.put("handle", tagObject.getHandle());        
        values.put("subscriptionid", tagObject.getSubscriptionId());
    	return values;
    }
	
	/**
	 * Returns the tags whose event column is 1. The caller owns the returned cursor and must close
	 * it.
	 */
	public static Cursor getCursorByEvent(Context ctx) {
    	
    	Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorByEvent " + Long.toString(1));
    	
    	// Configure WHERE section
    	String selectionClause = "event=?";
    	String[] selectionArgs = { Long.toString(1)};
    	// Execute query
    	Cursor cursor = ctx.getContentResolver().query(
    			TagColumns.CONTENT_URI, // The content URI of the table
    			null, // The columns to return for each row
    			selectionClause, // Selection criteria
    			selectionArgs, // Selection criteria
    			null); // The sort order for the returned rows
    	return cursor;    	
    }
		
	/**
	 * Returns every tag whose objectid matches, in no set order. The caller must close the cursor.
	 */
	public static Cursor getCursorByObjectId(Context ctx, long objectId) {
    	
    	Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorByObjectId " + Long.toString(objectId));
    	
    	// Configure WHERE section
    	String selectionClause = "objectid=?";
    	String[] selectionArgs = { Long.toString(objectId)};
    	// Execute query
    	Cursor cursor = ctx.getContentResolver().query(
    			TagColumns.CONTENT_URI, // The content URI of the table
    			null, // The columns to return for each row
    			selectionClause, // Selection criteria
    			selectionArgs, // Selection criteria
    			null); // The sort order for the returned rows
    	return cursor;    	
    }
	
	/**
	 * The name is matched exactly. Both values are passed as bound arguments rather than joined
	 * into the SQL.
	 */
	public static Cursor getCursorByObjectIdAndTagName(Context ctx, long objectId, String tagName) {
    	
    	Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorByObjectIdAndTagName " + Long.toString(objectId) + " " + tagName);
    	
    	// Configure WHERE section
    	String selectionClause = "objectid=? AND name=?";
    	String[] selectionArgs = { Long.toString(objectId), tagName};
    	// Execute query
    	Cursor cursor = ctx.getContentResolver().query(
    			TagColumns.CONTENT_URI, // The content URI of the table
    			null, // The columns to return for each row
    			selectionClause, // Selection criteria
    			selectionArgs, // Selection criteria
    			null); // The sort order for the returned rows
    	return cursor;    	
    }
	
	/**
	 * recordId is unboxed for the log line, so a null value throws a NullPointerException before
	 * any query runs.
	 */
	public static Cursor getCursorById(Context ctx, Long recordId) {
    	
    	Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursor" + Long.toString(recordId));
    	
    	// Get record URI
    	Uri recordUri;
    	// For example, id 42 gives .../tags/42, which selects that single row.
    	recordUri = ContentUris.withAppendedId(TagColumns.CONTENT_URI, recordId);
    	// Execute query
    	Cursor cursor = ctx.getContentResolver().query(
    			recordUri, // The content URI of the table
    			null, // The columns to return for each row
    			null, // Selection criteria
    			null, // Selection criteria
    			TagColumns._ID + " ASC"); // The sort order for the returned rows
		return cursor;
    }

	/**
	 * Returns the URI of the new row, ending in its id.
	 */
	public static Uri insertTag(Context ctx, TagRecord tagObject) {
    
    	Log.v("TeslaModbusSCADA", "ContentProviderHelper:insert");   	
    	ContentValues values;
    	
    	// Get ContentValues from object
    	values = valuesFromTag(tagObject);
        // Insert new tag record
        Uri uri;
        uri = ctx.getContentResolver().insert(
        		TagColumns.CONTENT_URI, // The content URI of the table
        		values); // A Map containing the new column values
        return uri;
    }
    
	/**
	 * Duplicates every tag of oldObjectId under newObjectId, together with each tag's values. The
	 * old tags stay in place.
	 */
	public static void copyTagsByObjectId(Context ctx, long oldObjectId, long newObjectId) {
		
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:copyTagsByObjectId " + Long.toString(oldObjectId) + " " + Long.toString(newObjectId));
		
		ContentValues values;
		Cursor cursor;
		Uri uri;
		long newTagId;
		long oldTagId;
		
		// Prepare cursor (all object tags)
		// Execute query
    	cursor = getCursorByObjectId(ctx, oldObjectId);
    	
		// On an empty cursor, moveToFirst leaves it past the end, so the loop does not run.
		cursor.moveToFirst();
		// The new tag row must be inserted first, because copying its values needs the new row's
		// id.
		while (!cursor.isAfterLast()) {
			// Convert database values to ContentValues
        	values = valuesFromCursor(cursor);
        	// Change object id
        	values.put("objectid", newObjectId);
	        // Insert the copied tag record
	        uri = ctx.getContentResolver().insert(
	        		TagColumns.CONTENT_URI, // The content URI of the table
	        		values); // A Map containing the new column values
	        // Find the ID of the inserted row
        	newTagId = Long.parseLong(uri.getPathSegments().get(1));
        	// Use new tag id to copy tag values
        	// Find old tag id
        	oldTagId = cursor.getLong(cursor.getColumnIndex(TagColumns._ID));
        	// oldTagId comes from the row the cursor is still on, before moveToNext.
        	TagValueHelper.copyTagValuesByTagId(ctx, oldTagId, newTagId);
			cursor.moveToNext();
		}
		cursor.close();
		
		return;
	}
    
	/**
	 * Writes every field of tagObject to the row with tagObject.getId(). A record whose id was
	 * never set targets id 0. Returns the number of rows changed.
	 */
	public static int updateTag(Context ctx, TagRecord tagObject) {
	
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:update");
	    
	    Uri recordUri;
	    // Generate the content URI
	    recordUri = ContentUris.withAppendedId(TagColumns.CONTENT_URI, tagObject.getId());
	    ContentValues values;
	    // Convert object values to ContentValues
        values = valuesFromTag(tagObject);
        // Update tag record
	    int update = 0;
	    update = ctx.getContentResolver().update(
	    	recordUri, // The URI for the record to update
	    	 values, // The values to update
	    	 null, // Selection criteria - uses the URI for the record
	    	 null); // Selection criteria - uses the URI for the record
	    return update;
    }
	
	/**
	 * Returns the tags whose type column is 100, sorted by name. The caller must close the cursor.
	 */
	public static Cursor getCursorByType(Context ctx) {
	    	
	    	Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorByType " + Long.toString(100));
	    	
	    	String selectionClause = "type=?";
	    	String[] selectionArgs = { Long.toString(100)};
	    	// Execute query
	    	Cursor cursor = ctx.getContentResolver().query(
	    			TagColumns.CONTENT_URI, // The content URI of the table
	    			null, // The columns to return for each row
	    			selectionClause, // Selection criteria
	    			selectionArgs, // Selection criteria
	    			"name ASC"); // The sort order for the returned rows
	    	return cursor;
	    }
	
	/**
	 * Deletes each tag of the object and all of its tagvalue rows.
	 */
	public static void deleteTagsByObjectId(Context ctx, long oldObjectId) {
		
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:deletTagsByObjectId " + Long.toString(oldObjectId));
		
		Cursor cursor;
		// Prepare cursor (all object tags)
		// Execute query
    	cursor = getCursorByObjectId(ctx, oldObjectId);
		cursor.moveToFirst();
		long tagId;
		// A tag's values are deleted before the tag itself. If the loop stops between the two
		// steps, no value row is left pointing at a tag id that no longer exists.
		while (!cursor.isAfterLast()) {
			// Get tag id
			tagId = cursor.getLong(cursor.getColumnIndex(TagColumns._ID));
			// Delete tag values
			TagValueHelper.deleteTagValuesByTagId(ctx, tagId);
			// Get the record URI
            Uri recordUri = ContentUris.withAppendedId(TagColumns.CONTENT_URI, tagId);
            // Delete record
            ctx.getContentResolver().delete(
                    recordUri, // The URI of the row to delete
                    null, // Where clause of the deletion
                    null); // Where arguments of the deletion
			cursor.moveToNext();
		}
		cursor.close();
		return;
	}
    
	/**
	 * Swaps the tags of two objects: tags of objectId01 move to objectId02, and tags of objectId02
	 * move to objectId01.
	 */
	public static void changeTagsObjectIds(Context ctx, long objectId01, long objectId02) {
		
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:changeTagsObjectIds " + Long.toString(objectId01) + " " + Long.toString(objectId02));
		
		ContentValues values;
		Cursor cursor01;
		Cursor cursor02;
		Uri recordUri;
		
		// Prepare cursor (tags of first object)
		// Execute query
    	cursor01 = getCursorByObjectId(ctx, objectId01);
    	// Prepare cursor (tags of second object)
		// Execute query
    	cursor02 = getCursorByObjectId(ctx, objectId02);
		
		// Record update
    	
		cursor01.moveToFirst();
		long tagId01;
		while (!cursor01.isAfterLast()) {
			// Get tag id
			tagId01 = cursor01.getLong(cursor01.getColumnIndex(TagColumns._ID));
			// Convert values to ContentValues 
			values = valuesFromCursor(cursor01);
			// Change object id
			values.put("objectid", objectId02);
			// Generate the content URI
		    recordUri = ContentUris.withAppendedId(TagColumns.CONTENT_URI, tagId01);	
		    // Execute the update for one tag
		    ctx.getContentResolver().update(
		    	recordUri, // The URI for the record to update
		    	 values, // The values to update
		    	 null, // Selection criteria - uses the URI for the record
		    	 null); // Selection criteria - uses the URI for the record			
			cursor01.moveToNext();
		}
		
		// This cursor was queried before the first loop. A query made at this point would also
		// return the tags just moved to objectId02 and send them back.
		cursor02.moveToFirst();
		long tagId02;
		while (!cursor02.isAfterLast()) {
			// Get tag id
			tagId02 = cursor02.getLong(cursor02.getColumnIndex(TagColumns._ID));
			// Convert values to ContentValues 
			values = valuesFromCursor(cursor02);
			// Change object id
			values.put("objectid", objectId01);
			// Generate the content URI
		    recordUri = ContentUris.withAppendedId(TagColumns.CONTENT_URI, tagId02);	
		    // Execute the update for one tag
		    ctx.getContentResolver().update(
		    	recordUri, // The URI for the record to update
		    	 values, // The values to update
		    	 null, // Selection criteria - uses the URI for the record
		    	 null); // Selection criteria - uses the URI for the record			
			cursor02.moveToNext();
		}
		cursor01.close();
		cursor02.close();
		
		return;
	}
    
	/**
	 * The values are deleted by tag id even when no tag row has that id. Returns the number of tag
	 * rows deleted, which is 0 if none matched.
	 */
	public static int deleteTag(Context ctx, long recordId) {
    	
    	Log.v("TeslaModbusSCADA", "ContentProviderHelper:delete");
    	// Get the record URI
        Uri recordUri = ContentUris.withAppendedId(TagColumns.CONTENT_URI, recordId);
        // Delete related tag values
        TagValueHelper.deleteTagValuesByTagId(ctx, recordId);
        // Delete record
        return ctx.getContentResolver().delete(
                recordUri, // The URI of the row to delete
                null, // Where clause of the deletion
                null); // Where arguments of the deletion
    }

	
}
