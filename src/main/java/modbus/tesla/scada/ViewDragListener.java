/*
 * Moves a group selection by dragging its selectionBox. Once at least two moves are seen, the box
 * follows the finger. On release, the box's offset from the old selection corner is added to the
 * stored posx and posy of every view in the fragment's selection. An undo snapshot is then saved,
 * the canvas is rebuilt and the box is shown again at its new place. It shares dragStartX,
 * dragStartY and moveCount with the fragment.
 */
package modbus.tesla.scada;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Iterator;

import modbus.tesla.provider.ObjectColumns;
import modbus.tesla.provider.ObjectHelper;

final class ViewDragListener implements View.OnTouchListener
{
	final ScriptDesignFragment fragment;
	
	ViewDragListener(ScriptDesignFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		int eventX = (int) motionevent.getX();
		int eventY = (int) motionevent.getY();
		int leftMargin = gridParams.leftMargin;
		int topMargin = gridParams.topMargin;
		
		switch (motionevent.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				fragment.dragStartX = eventX;
				fragment.dragStartY = eventY;
				
				// start detecting multiple moves
				fragment.moveCount = 0;
				break;
			case MotionEvent.ACTION_UP:
				// The new corner is the box's margin shifted by the pointer's travel since
				// ACTION_DOWN.
				int newLeft = leftMargin + eventX - fragment.dragStartX;
				int newTop = topMargin + eventY - fragment.dragStartY;
				gridParams.leftMargin = newLeft;
				gridParams.topMargin = newTop;
				
				// set layout parameters
				view.setLayoutParams(gridParams);

				// calculate relative position of the new selected image box
				int relativeMoveX = newLeft - fragment.selectionLeft;
				fragment.selectionLeft = newLeft;
				
				int relativeMoveY = newTop - fragment.selectionTop;
				fragment.selectionTop = newTop;
					
				// move the selected objects in the database by the same offset
				Cursor cursor;
				for (Iterator iterator = fragment.selection.iterator(); iterator.hasNext();)
				{
					View selectedView = (View) iterator.next();
					cursor = ObjectHelper.getCursorById(fragment.getActivity(),(long) selectedView.getId());
					if (cursor.moveToFirst())
					{
						int left = cursor.getInt(cursor.getColumnIndex("posx")) + relativeMoveX;
						int top = cursor.getInt(cursor.getColumnIndex("posy")) + relativeMoveY;
	
						ContentValues values = new ContentValues();
						values.put("posx", left);
						values.put("posy", top);
						Uri updateObjectUri = ContentUris.withAppendedId(ObjectColumns.CONTENT_URI, selectedView.getId());
						// Only posx and posy are written; the element's other columns keep their
						// stored values.
						fragment.getActivity().getContentResolver().update(updateObjectUri, values, null, null);
					}
					cursor.close();
				}
				UndoHistory.saveState(fragment.getActivity(),fragment.screenId);
				// removeAllViews also detaches selectionBox and reloadViews does not add it back,
				// so it is re-added afterwards.
				fragment.layout.removeAllViews();
				fragment.reloadViews();
				fragment.layout.addView(fragment.selectionBox);
				break;
			
			case MotionEvent.ACTION_MOVE:
				// moved more than twice
				fragment.moveCount++;
				// Ignoring the first move keeps a tap on the box from shifting it.
				if (fragment.moveCount >= 2)
				{
					int newLeft2 = leftMargin + eventX - fragment.dragStartX;
					int newTop2 = topMargin + eventY - fragment.dragStartY;
					gridParams.leftMargin = newLeft2;
					gridParams.topMargin = newTop2;
					
					// set layout parameters
					view.setLayoutParams(gridParams);
					
				}
				break;
		}
		return true;
	}

}
