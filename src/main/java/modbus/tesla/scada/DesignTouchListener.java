/*
 * Drags a group of selected objects on the ScreenDesign canvas. While the finger moves, the
 * touched view follows by updating its RelativeLayout margins. On release, the same offset is
 * added to each selected object's stored posx/posy through the content provider. The listener then
 * saves an undo state and rebuilds the canvas from the database.
 */
package modbus.tesla.scada;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import modbus.tesla.provider.ObjectColumns;
import modbus.tesla.provider.ObjectHelper;

final class DesignTouchListener implements View.OnTouchListener {
	final ScreenDesign design;

	DesignTouchListener(ScreenDesign design) {
		this.design = design;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
		final int X = (int) motionEvent.getX();
		final int Y = (int) motionEvent.getY();
		int leftMargin = layoutParams.leftMargin;
		int topMargin = layoutParams.topMargin;
		switch (motionEvent.getAction()) {
		// Records the touch point relative to the view. The move and release math subtracts it to
		// keep the grab point under the finger.
		case MotionEvent.ACTION_DOWN:
			design.spareInt1 = X;
			design.spareInt2 = Y;
			design.moveCount = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			design.moveCount = design.moveCount+1;
			// The first move event after a press is ignored, so a tap with slight jitter does not
			// shift the view.
			if (design.moveCount >= 2) {
				// X is relative to the view, which itself moves, so the new margin is the old
				// margin plus the change from the press point. For example, press at X=10 with
				// leftMargin 100, then X=25, gives leftMargin 115.
				leftMargin = X + leftMargin - design.spareInt1;
				topMargin = Y + topMargin - design.spareInt2;
				layoutParams.leftMargin = leftMargin;
				layoutParams.topMargin = topMargin;
				view.setLayoutParams(layoutParams);
			}
			break;
		case MotionEvent.ACTION_UP:
			leftMargin = X + leftMargin - design.spareInt1;
			topMargin = Y + topMargin - design.spareInt2;
			layoutParams.leftMargin = leftMargin;
			layoutParams.topMargin = topMargin;
			view.setLayoutParams(layoutParams);
			// The delta is measured against the last saved selection corner, which is then
			// updated. For example, selectionLeft 50 and a new margin of 70 give deltaX 20, which
			// is added to every selected object's posx.
			int deltaX = leftMargin - design.selectionLeft;
			design.selectionLeft = leftMargin;
			int deltaY = topMargin - design.selectionTop;
			design.selectionTop = topMargin;
			for (View view2 : (ArrayList<View>) design.selectedViews) {
				// View ids double as object row ids, so each view's id selects its database row
				// and update URI.
				Cursor cursor = ObjectHelper.getCursorById(design, Long.valueOf(view2.getId()));
				if (cursor.moveToFirst()){
					int posx = cursor.getInt(cursor.getColumnIndex("posx"));
					int posy = cursor.getInt(cursor.getColumnIndex("posy"));
					posx = posx+deltaX;
					posy = posy+deltaY;
					ContentValues values = new ContentValues();
					values.put("posx", posx);
					values.put("posy", posy);
					final Uri uri = ContentUris.withAppendedId(ObjectColumns.CONTENT_URI,view2.getId());
					design.getContentResolver().update(uri, values, null, null); 
				}
				cursor.close();
			}
			// The undo state is saved after the position updates. The canvas is then cleared,
			// reloaded from the database, and the selection view re-added on top.
			UndoHistory.saveState(design,design.screenId);
			design.canvasLayout.removeAllViews();
			design.loadObjects();
			design.canvasLayout.addView(design.selectionView);
			break;
		default:
		}
		return true;
	}
}
