/*
 * Touch handler for the eight resize handles around a selected object on the ScreenDesign canvas.
 * Each handle's tag holds the object view, and its id picks which edges it drags. While moving,
 * the selection rectangle in screen.selectionLeft, selectionTop, selectionWidth and
 * selectionHeight is updated and drawn as an outline bitmap in screen.spareView. On release the
 * rectangle is saved as the object's posx, posy, width and height, an undo state is recorded and
 * the object view is rebuilt from its row.
 */
package modbus.tesla.scada;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import modbus.tesla.provider.ObjectColumns;
import modbus.tesla.provider.ObjectHelper;

final class ResizeTouchListener implements View.OnTouchListener
{
	final ScreenDesign screen;
	
	ResizeTouchListener(ScreenDesign screen)
	{
		this.screen = screen;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

		// Touch positions are relative to the handle and divided by the canvas zoom, so xoffset
		// minus the grab offset spareInt1 is the drag distance in canvas units.
		float scale = ((ZoomableRelativeLayout) screen.canvasLayout).getScale();

		final int xoffset = (int) (event.getX() / scale);
		final int yoffset = (int) (event.getY() / scale);
		// X and Y start as the handle's margins and change below only when a move is accepted.
		int X = layoutParams.leftMargin;
		int Y = layoutParams.topMargin;

		Log.d("TeslaModbusSCADA", "PageDesign:Resize square OnTouch");

		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			screen.spareInt1 = xoffset;
			screen.spareInt2 = yoffset;

			final ImageView imageView = (ImageView) v;
			// The pressed handle shows highlightBitmap while an outline of the current selection
			// rectangle is added to the canvas.
			imageView.setImageBitmap(screen.highlightBitmap);

			RelativeLayout.LayoutParams selectionParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					);

			selectionParams.leftMargin = screen.selectionLeft;
			selectionParams.topMargin = screen.selectionTop;

			screen.spareBitmap = ScreenDesign.createSelectionBitmap(screen.selectionWidth, screen.selectionHeight);
			screen.spareView.setLayoutParams(selectionParams);
			screen.spareView.setImageBitmap(screen.spareBitmap);
			screen.canvasLayout.addView(screen.spareView);

			screen.clearHandles(v.getId());
			break;
		case MotionEvent.ACTION_UP:
			ContentValues values = new ContentValues();
			values.put("posx", Integer.valueOf(screen.selectionLeft));
			values.put("posy", Integer.valueOf(screen.selectionTop));
			values.put("width", Integer.valueOf(screen.selectionWidth));
			values.put("height", Integer.valueOf(screen.selectionHeight));

			// The tag is the object view, so its id selects the row to update.
			final Uri sObjectUri = ContentUris.withAppendedId(ObjectColumns.CONTENT_URI, ((View) v.getTag()).getId());
			final ContentResolver resolver = screen.getContentResolver();
			resolver.update(sObjectUri, values, null, null);

			// Save state
			UndoHistory.saveState(screen, screen.screenId);

			// Reload object
			final Cursor cursor = ObjectHelper.getCursorById(screen, Long.valueOf(((View) v.getTag()).getId()));
			// The row is read again after the update, so addObject builds the view at the new
			// size.
			cursor.moveToFirst();

			// The outline, the old object view and this handle all leave the canvas before the
			// rebuilt view is added.
			screen.canvasLayout.removeView(screen.spareView);
			screen.canvasLayout.removeView((View) v.getTag());
			screen.canvasLayout.removeView(v);

			screen.objectViews.remove(v.getTag());

			// Create resized view
			screen.addObject(cursor, true);
			cursor.close();
			break;
		case MotionEvent.ACTION_MOVE:
			// The handle's id tells which edges it moves
			switch(v.getId())
			{
			// Ids 0, 1 and 7 move the right edge: the handle's left margin becomes that edge. With
			// selectionLeft 100, margin 250, grab 10 and touch 30, X becomes 270 and the width
			// 170.
			case 0:
				// Every edge change is kept only if the new width or height stays above 20;
				// otherwise the handle stays put on that axis.
				if((X + xoffset - screen.spareInt1 - screen.selectionLeft > 20))
				{
					X = X + xoffset - screen.spareInt1;
					screen.selectionWidth = X - screen.selectionLeft;
				}
				break;
			// Id 1 moves the right and bottom edges; ids 1, 2 and 3 set height from the handle's
			// top margin.
			case 1:
				if((X + xoffset - screen.spareInt1 - screen.selectionLeft > 20))
				{
					X = X + xoffset - screen.spareInt1;
					screen.selectionWidth = X - screen.selectionLeft;
				}
				if((Y + yoffset - screen.spareInt2 - screen.selectionTop > 20))
				{
					Y = Y + yoffset - screen.spareInt2;
					screen.selectionHeight = Y - screen.selectionTop;
				}
				break;
			case 2:
				if((Y + yoffset - screen.spareInt2 - screen.selectionTop > 20))
				{
					Y = Y + yoffset - screen.spareInt2;
					screen.selectionHeight = Y - screen.selectionTop;
				}
				break;
			// Ids 3, 4 and 5 move the left edge, which sits 40 units right of the handle's margin,
			// while selectionRight stays fixed and width is recomputed from it.
			case 3:
				// Example: selectionRight 300, margin 100 and a drag of 150 give a left edge of
				// 290 and a width of 10, so the move is rejected.
				if(screen.selectionRight - (X + xoffset - screen.spareInt1 + 40) > 20)
				{
					X = X + xoffset - screen.spareInt1;
					screen.selectionLeft = X + 40;
					screen.selectionWidth = screen.selectionRight - screen.selectionLeft;
				}
				if((Y + yoffset - screen.spareInt2 - screen.selectionTop > 20))
				{
					Y = Y + yoffset - screen.spareInt2;
					screen.selectionHeight = Y - screen.selectionTop;
				}
				break;
			case 4:
				if(screen.selectionRight - (X + xoffset - screen.spareInt1 + 40) > 20)
				{
					X = X + xoffset - screen.spareInt1;
					screen.selectionLeft = X + 40;
					screen.selectionWidth = screen.selectionRight - screen.selectionLeft;
				}
				break;
			// Ids 5, 6 and 7 move the top edge, 40 units below the handle's margin, keeping
			// selectionBottom fixed.
			case 5:
				if(screen.selectionRight - (X + xoffset - screen.spareInt1 + 40) > 20)
				{
					X = X + xoffset - screen.spareInt1;
					screen.selectionLeft = X + 40;
					screen.selectionWidth = screen.selectionRight - screen.selectionLeft;
				}
				if(screen.selectionBottom - (Y + yoffset - screen.spareInt2 + 40) > 20)
				{
					Y = Y + yoffset - screen.spareInt2;
					screen.selectionTop = Y + 40;
					screen.selectionHeight = screen.selectionBottom - screen.selectionTop;
				}
				break;
			case 6:
				if(screen.selectionBottom - (Y + yoffset - screen.spareInt2 + 40) > 20)
				{
					Y = Y + yoffset - screen.spareInt2;
					screen.selectionTop = Y + 40;
					screen.selectionHeight = screen.selectionBottom - screen.selectionTop;
				}
				break;
			// Id 7 pairs the right edge with the top edge.
			case 7:
				if((X + xoffset - screen.spareInt1 - screen.selectionLeft > 20))
				{
					X = X + xoffset - screen.spareInt1;
					screen.selectionWidth = X - screen.selectionLeft;
				}
				if(screen.selectionBottom - (Y + yoffset - screen.spareInt2 + 40) > 20)
				{
					Y = Y + yoffset - screen.spareInt2;
					screen.selectionTop = Y + 40;
					screen.selectionHeight = screen.selectionBottom - screen.selectionTop;
				}
				break;
			}

			// Margins are written back even when no edge changed, which leaves the handle in
			// place.
			layoutParams.leftMargin = X;
			layoutParams.topMargin = Y;

			v.setLayoutParams(layoutParams);

			final RelativeLayout.LayoutParams selectionLayoutParams =
				(RelativeLayout.LayoutParams) screen.spareView.getLayoutParams();

			// The outline follows the selection's left and top, which change only for left or top
			// drags.
			selectionLayoutParams.leftMargin = screen.selectionLeft;
			selectionLayoutParams.topMargin = screen.selectionTop;

			// Resize spare (selection) bitmap
			screen.spareBitmap = ScreenDesign.createSelectionBitmap(screen.selectionWidth, screen.selectionHeight);

			// Reset view 
			screen.canvasLayout.removeView(screen.spareView);
			// spareView is removed and re-added with a fresh bitmap, which puts it last among the
			// canvas children.
			screen.spareView.setLayoutParams(selectionLayoutParams);
			screen.spareView.setImageBitmap(screen.spareBitmap);
			screen.canvasLayout.addView(screen.spareView);
			break;
		}
		// Returning true keeps MOVE and UP events coming to this handle.
		return true;
	}
}
