package modbus.tesla.scada;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;

import modbus.tesla.provider.ObjectColumns;

/**
 * Defines the functions that will be processed when the design screen
 * detects a user's touch event.  Each time the user's finger touches, moves, or
 * leaves the touch screen an event is passed to this listener.
 *  <br><br>
 * @see ScriptDesignFragment
 */
final class ScreenTouchListener implements View.OnTouchListener
{
	final ScriptDesignFragment host;
	
	ScreenTouchListener(ScriptDesignFragment host)
	{
		this.host = host;
	}

    /**
    * Processes the touch event.  When the event occurs, determine its type, and process
    * the necessary actions that apply.
    * <br><br>
    * When the touch is long-pressed, the object can be moved.  If the 
    * object is moved, its screen "Left" and "Top" coordinates are updated in the database.
    * If the object remains in place when the finger is lifted, it is selected, or its
    * settings are opened when it was already selected.
    * <br><br>
    * If the object is dropped onto the delete zone located at the top-center of the 
    * screen, its deletion is requested.
    * @param view    - Passes the view to process.
    * @param event	 - Passes the motion event to process.
    */
    @Override
	public final boolean onTouch(View view, MotionEvent event)
    {
    	// The cast requires the view to sit in a RelativeLayout; its left and top margins hold the
    	// object's position.
    	RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)view.getLayoutParams();
    	
    	// Get the current screen zoom factor.
    	float scale=((ZoomableRelativeLayout)host.layout).getScale();
    	// Normalize the x-y values from MotionEvent to actual pixels.
    	int xoffset=(int)(event.getX()/scale);
    	// Touch coordinates are relative to the view and divided by the zoom, e.g. x 150 at scale
    	// 1.5 gives 100 unscaled pixels.
    	int yoffset=(int)(event.getY()/scale);
    	// Pick up current x-y from the layoutParams
    	int X=layoutParams.leftMargin;
    	int Y=layoutParams.topMargin;

    	Log.d("TeslaModbusSCADA","ScriptDesignFragment:OnTouch");
    	Log.d("TeslaModbusSCADA","xoffset="+Integer.toString(xoffset)+" yoffset="+Integer.toString(yoffset)
    			+" X="+Integer.toString(X)+" Y="+Integer.toString(Y));

    	switch (event.getAction())
    	{
    	case MotionEvent.ACTION_DOWN:
    		// Compensate for the screen scale factor.
    		host.dragStartX=xoffset;
    		host.dragStartY=yoffset;
      		// Below 4 the touch counts as a tap; the long-press task sets 5 after 250 ms to enter
      		// move mode.
      		host.moveCount=0;

    		// Set a timer to wait for users "long" press hold down to start
       		if (host.timer!=null) host.timer.cancel();
    		// The earlier timer is cancelled above, so a task left from a previous touch cannot
    		// switch this touch into move mode.
    		host.timer=new Timer();
    		// The task runs on the Timer's own thread, not the UI thread.
    		host.timer.schedule(new LongPressTask2(this),250);
    		// Clear current selection
    		host.layout.removeView(host.selectionBox);
    		host.selection.clear();
    		host.updateMenuState();
     		break;

     	case MotionEvent.ACTION_UP:
     		// Make sure timer is killed in case it's still waiting
     		if (host.timer!=null) host.timer.cancel();
     		
    		// In this class moveCount is only ever 0 or 5, so this is true when the finger lifted
    		// before the 250 ms long press fired.
    		if (host.moveCount<4)
    		{
    			long id=view.getId();

    			// Second touch on the selected object brings up the edit dialog.
        		if (host.selectedId==id) 
        		{
        			host.openScriptSettings(id);
        		}
        		else
        		{
        			// Tapping any other object replaces the current selection.
        			host.clearSelection();
        			host.selectView(view);
        		}
    		}
        	else
        	{
            	// It is in move mode!
        		// Hide once we let up!
        		host.deleteIcon.setVisibility(View.INVISIBLE);
        		// Check if we have dropped into delete zone
        		if (X>((host.screenWidth/2)-40) && X<((host.screenWidth/2)+40) && Y<80)
        		{
        			// The delete zone is a left edge strictly within 40 px of the screen centre
        			// and a top above 80, e.g. width 800 accepts X 361 to 439. It is tested on the
        			// margin from the last move, before the final offset is added.
        			host.confirmDelete(view);		// See if we want to mark it as deleted.
        		}

            	// Get actual pixel position by using the zoom scale factor.
            	X=X+xoffset-host.dragStartX;
            	// New position is the start margin plus the finger's travel since the press, e.g.
            	// margin 100, pressed at x 20, now at x 50 gives 130.
            	Y=Y+yoffset-host.dragStartY;

            	// Move the item icon to position under touch point.
        		layoutParams.leftMargin=X;
        		layoutParams.topMargin=Y;
        		view.setLayoutParams(layoutParams);
        		// Update the position in SQLite
                ContentValues values=new ContentValues();
                values.put("posx", X);
                values.put("posy", Y);
                Uri objectUri=ContentUris.withAppendedId(ObjectColumns.CONTENT_URI, view.getId());
                // The row is written before the undo snapshot is taken, so the snapshot includes
                // the move.
                host.getActivity().getContentResolver().update(objectUri,values,null,null);
        		UndoHistory.saveState(host.getActivity(), host.screenId);	// save move to undo buffer

        	}
      		break;

     	case MotionEvent.ACTION_MOVE:
     		// Moves before the long press fires are ignored, so a tap never drags the object.
     		if (host.moveCount>=4)
     		{
       			// Clear current selection
     			host.clearSelection();

            	// Get actual pixel position by using the zoom scale factor.
            	X=X+xoffset-host.dragStartX;
            	Y=Y+yoffset-host.dragStartY;

        		// Move the item icon as we drag it.
        		layoutParams.leftMargin=X;
        		layoutParams.topMargin=Y;
        		
        		// Bring up deleteIcon that we can add indicator that we are in delete zone
        		// Only do this when we move something
        		host.deleteIcon.setVisibility(View.VISIBLE);
        		// Same zone test as on release, so the glow shows where a drop asks for deletion.
        		if (X>((host.screenWidth/2)-40) && X<((host.screenWidth/2)+40) && Y<80)
        		{
        			// Light up deleteIcon that we can add indicator that we are in delete zone
        			host.deleteIcon.setBackgroundResource(R.drawable.glow_bg);
        		} else {
        			// Resource 0 removes the background.
        			host.deleteIcon.setBackgroundResource(0);
        		}
        		view.setLayoutParams(layoutParams);
     		}
    		break;
    	}
    	// Always consumes the event, so this view keeps receiving the rest of the gesture.
    	return true;
    }
}
