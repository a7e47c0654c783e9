/*
 * Dialog button handler that removes one object view from a ScreenDesign. It sets res1 to 1 on the
 * object's stored row, takes the view off the canvas and out of objectViews, clears the screen
 * history, records an undo state and clears the handles.
 */
package modbus.tesla.scada;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.util.UiEffects;

final class DeleteViewClickListener implements DialogInterface.OnClickListener
{
	final ScreenDesign screen;
	
	private final View targetView;
	
	DeleteViewClickListener(ScreenDesign screen, View targetView)
	{
		this.screen = screen;
		this.targetView = targetView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		// The fade is attached only when UiEffects has created one.
		if(UiEffects.alphaAnim != null)
			targetView.setAnimation(UiEffects.alphaAnim);

		// Get cursor
		final Cursor cursor = ObjectHelper.getCursorById(screen, Long.valueOf(targetView.getId()));
		if(cursor.moveToFirst())
		{
			ContentValues values = ObjectHelper.getCursorValues(cursor);
			values.put("res1", Integer.valueOf(1));
			ObjectHelper.updateObject(screen, targetView.getId(), values);
		}
		cursor.close();

		screen.canvasLayout.removeView(targetView);
		screen.objectViews.remove(targetView);

		ScadaGlobals.screenHistory.clear();

		UndoHistory.saveState(screen, screen.screenId);

		screen.clearHandles(-1);
	}
}
