/*
 * Dialog button handler that sets res1 to 1 on the stored row of every selected view on a
 * ScreenDesign. It then records an undo state, rebuilds the canvas from storage, empties the
 * selection and the screen history, and refreshes the menu.
 */
package modbus.tesla.scada;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import java.util.ArrayList;

import modbus.tesla.provider.ObjectHelper;

final class ClearAllClickListener implements DialogInterface.OnClickListener
{
	final ScreenDesign screen;

	ClearAllClickListener(ScreenDesign screen)
	{
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		Cursor cursor;
		for(View spareView : (ArrayList<View>) screen.selectedViews)
		{
			// A view whose id has no row is skipped, but its cursor is still closed below.
			cursor = ObjectHelper.getCursorById(screen, Long.valueOf(spareView.getId()));
			if(cursor.moveToFirst())
			{
				ContentValues values = ObjectHelper.getCursorValues(cursor);
				values.put("res1", 1);
				ObjectHelper.updateObject(screen, spareView.getId(), values);
			}
			cursor.close();
		}

		// The undo state is taken only after every selected row has been updated.
		UndoHistory.saveState(screen, screen.screenId);

		screen.canvasLayout.removeAllViews();
		screen.loadObjects();
		screen.selectedViews.clear();

		ScadaGlobals.screenHistory.clear();
		ScadaGlobals.lastScreenId = -1;

		screen.updateMenu();
	}
}
