package modbus.tesla.scada;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import modbus.tesla.provider.ObjectHelper;

/**
 * Controls the current screen in-memory undo buffer.
 */
public final class UndoHistory
{
	private static int current;						// Position in the undo buffer
	private static int count;						// Number of undo operations in buffer
	private static int redoCount;					// Number on the redo list
	
	/**
	 * Ring of 10 snapshots. current is the slot of the latest state and count how many states are
	 * kept, at most 10.
	 */
	private static Cursor[] snapshots;				// 10 undo levels
	
	/**
	 * Initializes the undo buffer for this configured screen.
	 */
	public static void reset()
	{
		// Must run before saveState; until then the array is null.
		if (snapshots!=null)
			for (Cursor c : snapshots) if (c!=null) c.close();
		snapshots=new Cursor[10];					// 10 undo levels
		current=-1;									// Reset to before
		count=0;
		redoCount=0;								// No redo steps
	}
	
	/**
	 * Fetches the current number of undo buffers that are available. 
	 * @return count - Returns the number of undo screen snapshots.
	 */
	public static int getCount()
	{
		return count;
	}

	/**
	 * Returns the number of current Redo buffer operations outstanding.
	 * @return redoCount - Returns the number of redo buffers available.
	 */
	public static int getRedoCount()
	{
		return redoCount;
	}
	
	/**
	 * Store a current screen state in undo buffer.
	 * @param screenId	- Id of screen to save as an undo buffer.
	 */
	public static void saveState(Context context,long screenId)
 	{
		Log.d("TeslaModbusSCADA","Undo:save screenid="+Long.toString(screenId));

		// Each save advances the ring; after 10 saves the eleventh overwrites slot 0, the oldest.
		current++;
		count++;
		redoCount=0;								// Clear Redo list after new save
		if (current==10) current=0;
		if (count>10) count=10;						// Make sure this is capped as well
		Log.d("TeslaModbusSCADA","Undo:save current="+Integer.toString(current));
		Log.d("TeslaModbusSCADA","Undo:save count="+Integer.toString(count));
		
		// Get a dbCursor to this screen's data
		if (snapshots[current]!=null) snapshots[current].close();
		snapshots[current]=ObjectHelper.getCursorByScreenId(context,screenId);
 	}
	
	/**
	 * Move to last saved undo screen state.
	 * @param screenId	- Id of screen to undo.
	 */
	public static void undo(Context context,long screenId)
	{
		Log.d("TeslaModbusSCADA","Undo:undo");

		// Can you undo?
		if (count>=2)
		{
			// Undo needs at least two kept states, the present one and one to go back to. From
			// slot 0 it wraps to 9.
			if (--current<0) current=9;

			// Is there anything where you want to go?
			if (snapshots[current]!=null)
			{
				count--;								// One saved undo level less
				redoCount++;							// Enable redo of this discarded state!
				restoreState(context,screenId);
			}
		}
	}
	
	/**
	 * Move to a next redo state that has been done earlier.
	 * @param screenId	- Id of screen to restore.
	 */
	public static void redo(Context context,long screenId)
	{
		Log.d("TeslaModbusSCADA","Undo:redo");
		// Can you redo?
		if (redoCount>0)
		{
			// redoCount only counts steps undone since the last save, so stepping forward lands on
			// a slot that was saved.
			if (++current==10) current=0;				// Wrap around

			// Is there anything where you want to go?
			if (snapshots[current]!=null)
			{
				count++;								// One saved undo level more
				redoCount--;							// One redo step used
				restoreState(context,screenId);
			}
		}
	}	

	/**
	 * Restores screen configuration data from data in undo buffer.
	 * @param screenId	- Id of screen to restore.
	 */
    private static void restoreState(Context context,long screenId)
    {
		// Load objects of the screen from database
		Cursor dbCursor=ObjectHelper.getCursorByScreenId(context,screenId);
		Log.d("TeslaModbusSCADA","Undo:load curs.getCount()="+dbCursor.getCount());
		Log.d("TeslaModbusSCADA","Undo:load UndoObjects[current].getCount()="+snapshots[current].getCount());

		// Delete objects not in undo cursor
		if (dbCursor.getCount()>snapshots[current].getCount())
		{
			Log.d("TeslaModbusSCADA","Undo:curs.getCount()>UndoObjects[current].getCount()");
			// Rows past the snapshot's count are taken as added since it was saved and are marked
			// deleted. This relies on both queries returning rows in the same order, with new rows
			// last.
			dbCursor.moveToPosition(snapshots[current].getCount());
			while (!dbCursor.isAfterLast())
			{
		        // Mark object as deleted in SQLite
				ContentValues values=ObjectHelper.getCursorValues(dbCursor);
				long objectId=dbCursor.getLong(dbCursor.getColumnIndex("_id"));
				Log.d("TeslaModbusSCADA","Undo:objectid ="+Long.toString(objectId));
		        values.put("res1",1);	// Delete object from db
				ObjectHelper.updateObject(context,objectId,values);
				// Get next object
				dbCursor.moveToNext();
			}
		}
		dbCursor.close();
		
		// Update/change objects we know about - We can only change objects we know about as new objects will get new IDs
		snapshots[current].moveToFirst();
		// Every snapshot object gets its saved values back, but only if its row still exists; rows
		// are never recreated.
		while (!snapshots[current].isAfterLast())
		{
			long objectId=snapshots[current].getLong(snapshots[current].getColumnIndex("_id"));
			ContentValues values=ObjectHelper.getCursorValues(snapshots[current]);

	    	// Check if the item still exists
	    	Cursor readCursor=ObjectHelper.getCursorById(context,objectId);
	    	// A row missing from the database is skipped.
	    	if (readCursor!=null && readCursor.moveToFirst())
	    	{
		        // Update object in SQLite
				ObjectHelper.updateObject(context,objectId, values);
	    	}
	    	if (readCursor!=null) readCursor.close();
			snapshots[current].moveToNext();
		}
	}
}
