/*
 * Handles the OK button of the single-view delete dialog that ScriptDesignFragment.confirmDelete
 * opens. It flags the element's row as deleted, removes the view from the fragment's layout and
 * view list, records an undo snapshot of the new state and drops the selection frame.
 */
package modbus.tesla.scada;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.util.UiEffects;

final class DeleteViewConfirmListener implements DialogInterface.OnClickListener
{
	final ScriptDesignFragment fragment;
	private final View view;
	
	DeleteViewConfirmListener(ScriptDesignFragment fragment, View view)
	{
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		if (UiEffects.alphaAnim!=null)
			this.view.setAnimation(UiEffects.alphaAnim);
		
		// The view id is the element's row id, so it keys the database lookup.
		Cursor cursor = ObjectHelper.getCursorById(this.fragment.getActivity(),(long) this.view.getId());
		
		if (cursor.moveToFirst())
		{
			ContentValues values = ObjectHelper.getCursorValues(cursor);		
			// A res1 of 1 hides the row from reloadViews, which loads only res1 = 0 rows. onPause
			// later removes such rows for good through deleteObjectsByRes1.
			values.put("res1", 1);
			ObjectHelper.updateObject(this.fragment.getActivity(),this.view.getId(),values);
		}
		cursor.close();
		
		this.fragment.layout.removeView(this.view);
		this.fragment.views.remove(this.view);
		
		// clear the copied views
		ScadaGlobals.eventHistory.clear();
		
		UndoHistory.saveState(this.fragment.getActivity(),this.fragment.screenId);
		
		this.fragment.clearSelection();
	}

}
