package modbus.tesla.scada;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import java.util.Iterator;

import modbus.tesla.provider.ObjectHelper;

/**
 * Clears the current screen once the user has confirmed it.
 */
final class ConfirmClearListener implements DialogInterface.OnClickListener
{
	final ScriptDesignFragment host;
	
	ConfirmClearListener(ScriptDesignFragment host)
	{
		this.host = host;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
    	Cursor screenObjects;
    	ContentValues values; 	
    	
    	// Mark all selected objects as deleted
		Iterator<View> itr=host.selection.iterator();
		while (itr.hasNext())
		{
			View view=itr.next();
			// Each view's id is used as its object's row id; a view with no matching row is
			// skipped.
			screenObjects=ObjectHelper.getCursorById(host.getActivity(),Long.valueOf(view.getId()));
			if (screenObjects.moveToFirst())
			{
    			values=ObjectHelper.getCursorValues(screenObjects);
    			// Setting res1 to 1 marks the object deleted; the row is updated, not removed.
    			values.put("res1", 1);
    			ObjectHelper.updateObject(host.getActivity(),view.getId(), values);	
			}
			screenObjects.close();
		}
		// New undo object
		UndoHistory.saveState(host.getActivity(),host.screenId);
		
		// Clear current screen of all object views
		host.layout.removeAllViews();
		host.reloadViews();
		
		host.selection.clear();
		ScadaGlobals.eventHistory.clear();
		ScadaGlobals.lastEventId=-1;
		// Runs after the selection is emptied, so the menu reflects an empty selection.
		host.updateMenuState();
	}
}
