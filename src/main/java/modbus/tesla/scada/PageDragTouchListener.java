/*
 * Touch handler for object views on the ScreenDesign canvas that tells taps from drags with a 250
 * ms timer. Touch-down starts LongPressTask; once it has raised moveCount, moves drag the view,
 * and release either ends the drag, offering deletion over the top-centre area and storing the new
 * position, or counts as a tap. The grab point is kept in screen.spareInt1 and spareInt2 between
 * events.
 */
package modbus.tesla.scada;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;

import modbus.tesla.provider.ObjectColumns;

final class PageDragTouchListener implements View.OnTouchListener
{
	final ScreenDesign screen;
	
	PageDragTouchListener(ScreenDesign screen)
	{
		this.screen = screen;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

		// Touch positions are divided by the canvas zoom to get unscaled units; at scale 2 a getX
		// of 100 gives xoffset 50.
		float scale = ((ZoomableRelativeLayout) screen.canvasLayout).getScale();

		final int xoffset = (int) (event.getX() / scale);
		final int yoffset = (int) (event.getY() / scale);
		final int X = layoutParams.leftMargin;
		final int Y = layoutParams.topMargin;

		Log.d("TeslaModbusSCADA", "PageDesign:OnTouch");
		Log.d("TeslaModbusSCADA", "xoffset=" + xoffset + " yoffset=" + yoffset + " X=" + X + " Y=" + Y);

		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			screen.spareInt1 = xoffset;
			screen.spareInt2 = yoffset;

			screen.moveCount = 0;
			// Cancelling the previous timer keeps an older press's task from firing during this
			// touch.
			if(screen.timer != null)
				screen.timer.cancel();
			screen.timer = new Timer();
			screen.timer.schedule(new LongPressTask(this), 250);

			screen.canvasLayout.removeView(screen.selectionView);
			screen.selectedViews.clear();
			screen.updateMenu();

			break;
		case MotionEvent.ACTION_UP:
			if(screen.timer != null)
				screen.timer.cancel();

			// Below 4 the long-press task has not fired, so a tap on the already selected view
			// opens its settings and any other tap moves the handles to this view.
			if(screen.moveCount < 4)
			{
				long selId = v.getId();
				if(screen.selectedId == selId)
				{
					screen.openSettings(selId);
				}
				else
				{
					screen.clearHandles(-1);
					screen.showHandles(v);
				}
			}
			else
			{
				// With screenWidth 800 the delete zone is 360 < X < 440 and Y < 80, tested on the
				// margins left by the last move.
				screen.deleteView.setVisibility(View.INVISIBLE);

				// Dropped on the delete area at the top centre
				if(X > ((screen.screenWidth / 2) - 40) && X < ((screen.screenWidth / 2) + 40)
						&& Y < 80)
				{
					screen.confirmDelete(v);
				}

				// The view moves by the finger's travel since the grab; with margin 100, grab at
				// 30 and touch now at 50, newX is 120.
				final int newX = ((int) (xoffset + X - screen.spareInt1));
				final int newY = ((int) (yoffset + Y - screen.spareInt2));

				layoutParams.leftMargin = newX;
				layoutParams.topMargin = newY;

				v.setLayoutParams(layoutParams);

				ContentValues values = new ContentValues();
				values.put("posx", newX);
				values.put("posy", newY);

				Uri sObjectUri = ContentUris.withAppendedId(ObjectColumns.CONTENT_URI, v.getId());
				ContentResolver resolver = screen.getContentResolver();
				resolver.update(sObjectUri, values, null, null);

				// Save state
				UndoHistory.saveState(screen, screen.screenId);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored until the long press has fired, so a quick touch never shifts the
			// view.
			if(screen.moveCount >= 4)
			{
				screen.clearHandles(-1);

				final int newX = ((int) (xoffset + X - screen.spareInt1));
				final int newY = ((int) (yoffset + Y - screen.spareInt2));

				layoutParams.leftMargin = newX;
				layoutParams.topMargin = newY;

				screen.deleteView.setVisibility(View.VISIBLE);
				// The delete area glows while the new margins are inside the same zone tested on
				// release.
				if(newX > ((screen.screenWidth / 2) - 40) && newX < ((screen.screenWidth / 2) + 40)
						&& newY < 80)
				{
					screen.deleteView.setBackgroundResource(R.drawable.glow_bg);
				}
				else
				{
					screen.deleteView.setBackgroundResource(0);
				}
				v.setLayoutParams(layoutParams);
			}
			break;
		}
		// Returning true for every event keeps MOVE and UP events coming after DOWN.
		return true;
	}
}
