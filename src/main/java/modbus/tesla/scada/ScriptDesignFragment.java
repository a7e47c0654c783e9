/*
 * Design canvas for the script elements of one screen. It turns each stored element row into a
 * view on a zoomable RelativeLayout, selects one element by touch or several by dragging a
 * rectangle, and runs edit, copy, paste, delete, undo and redo from the options menu. Single
 * selection lives in selectedId and selectedView, and a rectangle selection lives in the selection
 * list. The clipboard is shared through ScadaGlobals.lastEventId (one id) and
 * ScadaGlobals.eventHistory (a list of views). Paste, drag and delete save an UndoHistory
 * snapshot, and the canvas is rebuilt by clearing the layout and calling reloadViews.
 */
package modbus.tesla.scada;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import modbus.tesla.scada.view.ElementView;
import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.scada.settings.scripts.IIOScriptSettings;
import modbus.tesla.scada.settings.scripts.IOScriptSettings;
import modbus.tesla.scada.settings.scripts.ReportScriptTabSettings;
import modbus.tesla.scada.settings.scripts.SwitchOnScheduleScriptSettings;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

public final class ScriptDesignFragment extends Fragment implements View.OnTouchListener
{
	private final String tag = "ScriptDesignFragment:";
	/**
	 * Green frame drawn around the single selected view. It is added by selectView and removed by
	 * clearSelection.
	 */
	ImageView selectionOverlay;
	/**
	 * Layout coordinates of the last ACTION_DOWN on the empty canvas. They anchor the selection
	 * rectangle and are passed to the settings screen as left and top.
	 */
	int touchStartX;
	int touchStartY;
	/**
	 * Start point of a drag on selectionBox, set by ViewDragListener on ACTION_DOWN.
	 */
	int dragStartX;
	int dragStartY;
	/**
	 * Number of ACTION_MOVE events since the last down. Both this fragment and ViewDragListener
	 * use it, and a count below 2 is treated as a tap rather than a drag.
	 */
	int moveCount;
	ImageView deleteIcon;
	int screenWidth;
	ImageView unusedImage;
	/**
	 * One reusable translucent rectangle image for rectangle selection. Its own touch listener
	 * moves the whole group.
	 */
	ImageView selectionBox;
	int selectionWidth;
	int selectionHeight;
	/**
	 * Bounds of the current rectangle or single selection, in layout pixels. Width and height are
	 * kept as right minus left and bottom minus top.
	 */
	int selectionLeft;
	int selectionTop;
	int selectionRight;
	int selectionBottom;
    /**
     * Row id of the single selected element, or -1 when none is selected.
     */
    long selectedId;
	View selectedView;
	long screenId;
	Timer timer;
	RelativeLayout layout = null;
	/**
	 * Element views currently on the layout, in cursor order. The delete icon is not in this list.
	 */
	ArrayList views = new ArrayList();
	/**
	 * Views inside the last rectangle selection, or the views just pasted.
	 */
	ArrayList selection = new ArrayList();
	
	private Menu menu;
	
	/**
	 * Enables the Edit, Copy, Paste and Delete items to match the selection and clipboard. It does
	 * nothing until onCreateOptionsMenu has stored the menu. Edit needs a single selection; Copy
	 * and Delete need a single or group selection; Paste needs either clipboard form.
	 */
	final void updateMenuState()
	{
		if (menu!=null)
		{
			// edit
			if (selectedId > -1)
				menu.findItem(R.id.menu_edit).setEnabled(true);
			else
				menu.findItem(R.id.menu_edit).setEnabled(false);
			
			// copy
			if (selectedId > -1 || !selection.isEmpty())
	            menu.findItem(R.id.menu_copy).setEnabled(true);
			else
	            menu.findItem(R.id.menu_copy).setEnabled(false);
			
			// paste
			if (ScadaGlobals.lastEventId > -1 || !ScadaGlobals.eventHistory.isEmpty())
	            menu.findItem(R.id.menu_paste).setEnabled(true);
			else
	            menu.findItem(R.id.menu_paste).setEnabled(false);
			
			// delete
			if (selectedId > -1 || !selection.isEmpty())
	            menu.findItem(R.id.menu_delete).setEnabled(true);
			else
	            menu.findItem(R.id.menu_delete).setEnabled(false);
		}
	}
	
	/**
	 * Loads every element of screenId whose res1 is 0, creates its view and adds it to the layout.
	 * The layout is not cleared here, so callers call removeAllViews first. The single selection
	 * is reset, but the selection list is left as it was.
	 */
	final void reloadViews()
	{
		selectedId = -1;
		updateMenuState();
		views.clear();
		
		Cursor cursor = ObjectHelper.getCursorByScreenIdAndRes1(getActivity(),screenId,0);
		cursor.moveToFirst();
    	while (!cursor.isAfterLast())
        {
    		Log.d("TeslaModbusSCADA", tag + "AddObject screenid=" + cursor.getInt(cursor.getColumnIndex("screenid")));
    		
    		// createElement returns null for a row it cannot build. Such a row is flagged with
    		// res1 = 1 so it is skipped on the next reload and purged in onPause.
    		ElementView element = ElementView.createElement(getActivity(), cursor);
			if (element==null)
	        {
				// mark the erroneous element as deleted
				ContentValues values = ObjectHelper.getCursorValues(cursor);
				values.put("res1", 1);
				ObjectHelper.updateObject(getActivity(), cursor.getInt(cursor.getColumnIndex("_id")), values);
		    }
	        else
	        {
	    		// The 1, 1 arguments are passed as given; the design view is created at that
	    		// setting.
	    		element.createView(getActivity(), cursor, 1, 1);
	    		
	    		View view = element.getView();
	    		// Each element gets its own ScreenTouchListener, which handles taps and moves on
	    		// that element.
	    		view.setOnTouchListener(new ScreenTouchListener(this));
				layout.addView(view);
				views.add(view);
	        }
	        cursor.moveToNext();
        }
		cursor.close();

	    // add delete icon
		deleteIcon = new ImageView(getActivity());
		deleteIcon.setImageResource(R.drawable.ic_menu_delete);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.width=75;
		params.height=75;
		// Centres the 75-pixel icon across the screen. For example, with screenWidth 1080 the
		// margin is 540 - 37 = 503.
		params.leftMargin=screenWidth / 2 - params.width / 2;
		params.topMargin=0;
		// The icon starts hidden and is added last, so it sits above the element views.
		deleteIcon.setVisibility(View.INVISIBLE);
		layout.addView(deleteIcon, params);
	}
	
	final void clearSelection()
	{
		selectedId = -1;
		updateMenuState();
		selectedView = null;
		
		if (selectionOverlay!=null)
			layout.removeView(selectionOverlay);
	}

	/**
	 * Collects the element views that lie strictly inside the dragged rectangle, then shrinks the
	 * rectangle to their bounding box and redraws selectionBox there. A view whose edge touches
	 * the rectangle's edge is not selected. If nothing is inside, the box is removed and the
	 * selection stays empty.
	 */
	private void selectViewsInRect()
	{
		selection.clear();
		
		// start with the inverted selection rectangle so the bounds shrink to the contained views
		int right = selectionLeft;
		int bottom = selectionTop;
		int left = selectionRight;
		int top = selectionBottom;

		int viewLeft;
		int viewTop;
		int width;
		int height;
		int viewRight;
		int viewBottom;
		Cursor cursor;

		// check all element positions
		for (Iterator iterator = views.iterator(); iterator.hasNext();)
		{
			View view = (View) iterator.next();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			
			viewLeft = params.leftMargin;
			viewTop = params.topMargin;

			// A missing row gives the view a zero size, so only its top-left corner counts toward
			// containment.
			cursor = ObjectHelper.getCursorById(getActivity(),(long) view.getId());

			if ((cursor == null) || !cursor.moveToFirst())
			{
				width = 0;
				height = 0;
			}
			else	        	
			{
				int elementType = cursor.getInt(cursor.getColumnIndex("typeid"));
				if (((elementType == 9) || (elementType == 8) || (elementType == 45) || (elementType == 46)))
				{
					// these types are sized by their layout params
					width = (int) params.width;
					height = (int) params.height;
				}
				else
				{
					// MeasureSpec value 0 means UNSPECIFIED, so the view reports the size it wants
					// regardless of the layout.
					view.measure(0, 0);
					width = (int) view.getMeasuredWidth();
					height = (int) view.getMeasuredHeight();
				}
			}
			if (cursor != null)
				cursor.close();

			viewRight = viewLeft + width;
			viewBottom = viewTop + height;
			
			if (viewLeft > selectionLeft && viewTop > selectionTop && viewRight < selectionRight && viewBottom < selectionBottom)
			{
				selection.add(view);
				if (left > viewLeft)
					left = viewLeft;
				if (top > viewTop)
					top = viewTop;
				if (right < viewRight)
					right = viewRight;
				if (bottom < viewBottom)
					bottom = viewBottom;
			}
		}
		
		// The old box is detached before it is re-added with new bounds, because one view cannot
		// be added to the layout twice.
		layout.removeView(selectionBox);
		
		if (!selection.isEmpty())
		{
			// set selection borders
			selectionLeft = left;
			selectionTop = top;
			selectionRight = right;
			selectionBottom = bottom;
			selectionWidth = selectionRight - selectionLeft;
			selectionHeight = selectionBottom - selectionTop;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin=selectionLeft;
			params.topMargin=selectionTop;
			
			// create the scaled selection box bitmap
			Bitmap selectionBitmap = createSelectionBitmap(selectionWidth,selectionHeight);

			selectionBox.setLayoutParams(params);
			selectionBox.setImageBitmap(selectionBitmap);
			layout.addView(selectionBox);
			
			updateMenuState();
		}
	}

	/**
	 * Draws a translucent grey fill with a dark grey outline at the given size. A zero size is
	 * raised to 1 because Bitmap.createBitmap rejects zero dimensions. Negative sizes are taken as
	 * absolute values, so -5 becomes 5.
	 */
	private static Bitmap createSelectionBitmap(int selectionWidth, int selectionHeight)
	{
		int width = Math.abs(selectionWidth) > 0 ? Math.abs(selectionWidth) : 1;
		int height = Math.abs(selectionHeight) > 0 ? Math.abs(selectionHeight) : 1;
		Bitmap selectionBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(selectionBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// translucent fill
		paint.setColor(ColorUtils.parseArgb("50,170,170,170"));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, width, height, paint);
		
		// dark gray border
		paint.setColor(Color.DKGRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawRect(0, 0, width, height, paint);
		return selectionBitmap;
	}

	/**
	 * Opens the settings activity that matches the element's typeid and passes the element id,
	 * touch position, screen id and type as extras. A typeid outside the listed cases leaves
	 * intent null, so nothing is started. The first row is read without checking moveToFirst, so
	 * the id must exist.
	 */
	void openScriptSettings(long id)
	{
		Cursor cursor = ObjectHelper.getCursorById(getActivity(),id);
		cursor.moveToFirst();
		int elementType = cursor.getInt(cursor.getColumnIndex("typeid"));
		cursor.close();
		
		Intent intent = null;
		
		switch (elementType)
		{
			case 10001:
			case 10002:
				intent = new Intent(getActivity(), IOScriptSettings.class);
				break;

			case 10003:
			case 10004:
			case 10005:
			case 10006:
			case 10007:
			case 10008:
			case 10009:
			case 10010:
			case 10011:
			case 10012:
			case 10013:
			case 10014:
			case 10015:
			case 10016:
			case 10017:
				intent = new Intent(getActivity(), IIOScriptSettings.class);
				break;

			case 10018:
				intent = new Intent(getActivity(), SwitchOnScheduleScriptSettings.class);
				break;
				
			case 10021:
				intent = new Intent(getActivity(), ReportScriptTabSettings.class);
				break;
		}
		
		// add extras
		Bundle b2 = new Bundle();
		b2.putLong("id", id);
		b2.putInt("left", touchStartX);
		b2.putInt("top", touchStartY);
		b2.putLong("screenid", getActivity().getIntent().getExtras().getLong("id"));
        b2.putInt("typeid", elementType);

		if (intent!=null)
			intent.putExtras(b2);

		if (intent!=null)
			startActivity(intent);
	}

	void confirmDelete(final View view)
	{
		if (view!=null)
		{
			// show confirm dialog
			AlertDialog.Builder alert_box = new AlertDialog.Builder(getActivity());
			alert_box.setTitle(R.string.delete_view_title);
			alert_box.setMessage(R.string.delete_view_message);
			alert_box.setPositiveButton(R.string.delete_view_ok, new DeleteViewConfirmListener(this,view));
			alert_box.setNegativeButton(R.string.delete_view_cancel, new DeleteViewCancelListener(this));
			alert_box.show();
		}
	}

	/**
	 * Selects the element views whose ids are in the given list, as Long values, and frames them
	 * with selectionBox. It also makes them the clipboard, so a following paste copies the group
	 * that was just pasted. A null or empty list leaves the selection empty and changes nothing
	 * else.
	 */
	private void selectViewsByIds(ArrayList eventHistory)
	{
		selection.clear();
		
		if (eventHistory==null || eventHistory.isEmpty())
			return;
		
		// start with an inverted rectangle so the bounds grow to the selected views
		int right = 0;
		int bottom = 0;
		int left = 10000;
		int top = 10000;

		int viewLeft;
		int viewTop;
		int width;
		int height;
		int viewRight;
		int viewBottom;
		Cursor cursor;

		// check all element positions
		for (Iterator iterator = views.iterator(); iterator.hasNext();)
		{
			View view = (View) iterator.next();
			
			// The cast to long makes contains compare boxed Long values, which matches the Longs
			// that paste collects.
			if (!eventHistory.contains((long)view.getId()))
				continue;
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			
			viewLeft = params.leftMargin;
			viewTop = params.topMargin;
			
			cursor = ObjectHelper.getCursorById(getActivity(),(long) view.getId());

			if ((cursor == null) || !cursor.moveToFirst())
			{
				width = 0;
				height = 0;
			}
			else	        	
			{
				int elementType = cursor.getInt(cursor.getColumnIndex("typeid"));
				if (((elementType == 9) || (elementType == 8) || (elementType == 45) || (elementType == 46)))
				{
					// these types are sized by their layout params
					width = (int) params.width;
					height = (int) params.height;
				}
				else
				{
					view.measure(0, 0);
					width = (int) view.getMeasuredWidth();
					height = (int) view.getMeasuredHeight();
				}
			}
			if (cursor != null)
				cursor.close();
			
			viewRight = viewLeft + width;
			viewBottom = viewTop + height;
			
			selection.add(view);
			if (left > viewLeft)
				left = viewLeft;
			if (top > viewTop)
				top = viewTop;
			if (right < viewRight)
				right = viewRight;
			if (bottom < viewBottom)
				bottom = viewBottom;
		}
		
		if (!selection.isEmpty())
		{
			// set selection borders
			selectionLeft = left;
			selectionTop = top;
			selectionRight = right;
			selectionBottom = bottom;
			selectionWidth = selectionRight - selectionLeft;
			selectionHeight = selectionBottom - selectionTop;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin=selectionLeft;
			params.topMargin=selectionTop;
			
			// create the scaled selection box bitmap
			Bitmap selectionBitmap = createSelectionBitmap(selectionWidth,selectionHeight);

			selectionBox.setLayoutParams(params);
			selectionBox.setImageBitmap(selectionBitmap);
			layout.addView(selectionBox);
			
			// the clipboard now holds the selected views
			ScadaGlobals.lastEventId = -1;
			// The clipboard holds view objects, which paste reads back by getId. lastEventId is
			// reset so that a single clipboard id and a group clipboard are never both active.
			ScadaGlobals.eventHistory = (ArrayList) selection.clone();
			updateMenuState();
		}
	}

	/**
	 * Marks one view as the single selection and draws a green frame around it, 5 pixels larger on
	 * each side.
	 */
	void selectView(View view)
	{
		selectedId = (long) view.getId();
		updateMenuState();
		selectedView = view;
		
		// query the element's row (result unused)
		Cursor cursor = ObjectHelper.getCursorById(getActivity(),(long) view.getId());
		cursor.moveToFirst();
		cursor.close();
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		selectionLeft = params.leftMargin;
		selectionTop = params.topMargin;
		
		view.measure(0, 0);
		selectionWidth = (int) view.getMeasuredWidth();
		selectionHeight = (int) view.getMeasuredHeight();	
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin=selectionLeft-5;
		params.topMargin=selectionTop-5;
		
		selectionOverlay = new ImageView(getActivity());
		selectionOverlay.setLayoutParams(params);
		
		// The bitmap is 10 pixels wider and taller than the view and is placed 5 pixels up and
		// left. The 10-pixel stroke is centred on the bitmap edge, so only its inner 5 pixels
		// show, forming a band just outside the view.
		Bitmap selectionBitmap = Bitmap.createBitmap(selectionWidth+10,selectionHeight+10,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(selectionBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		canvas.drawRect(0, 0, selectionWidth+10, selectionHeight+10, paint);
		selectionOverlay.setImageBitmap(selectionBitmap);

		layout.addView(selectionOverlay);
	}
	
	@Override
	public final View onCreateView(LayoutInflater layoutinflater, ViewGroup container, Bundle savedInstanceState)
	{
        Log.v("TeslaModbusSCADA", tag + "onCreateView");
    
        // initialize views
    	final View view = layoutinflater.inflate(R.layout.zoomscreen, null);
        // The cast requires R.layout.zoomscreen to declare a ZoomableRelativeLayout; onTouch later
        // reads its scale.
        layout = (ZoomableRelativeLayout)view.findViewById(R.id.layout);
        layout.setOnTouchListener(this);
        
        return view;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		Log.d("TeslaModbusSCADA", tag + "onCreate");
		super.onCreate(savedInstanceState);
	    setHasOptionsMenu(true);
        
        DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels, used only to centre the delete icon.
		screenWidth = dm.widthPixels;
	    
	    unusedImage = new ImageView(getActivity());
	    selectionBox = new ImageView(getActivity());
	    // Dragging the selection box moves the selected group; see ViewDragListener.
	    selectionBox.setOnTouchListener(new ViewDragListener(this));
	}
	
	/**
	 * Rebuilds the menu on each invalidation. The Action submenu appears only when something is
	 * selected or the clipboard is not empty. Its item ids 3 to 6 match the cases in
	 * onOptionsItemSelected.
	 */
	@Override
	public final void onCreateOptionsMenu(Menu menu,MenuInflater menuinflater)
	{
		this.menu = menu; 
		
		menu.clear();
		
		menuinflater.inflate(R.layout.script_design_menu, menu);

        if (selectedId > -1 || ScadaGlobals.lastEventId > -1 || !selection.isEmpty() || !ScadaGlobals.eventHistory.isEmpty())
        {
	        // add Action subMenu
	        SubMenu subMenu1 = menu.addSubMenu(2,2,2,R.string.menu_action).setIcon(android.R.drawable.ic_menu_more);
	        
	        if (selectedId > -1)
	        	subMenu1.add(2, 3, 3, R.string.menu_editobject);

	        if (selectedId > -1 || !selection.isEmpty())
	        	subMenu1.add(2, 4, 4, R.string.menu_copyobject);

	        if (ScadaGlobals.lastEventId > -1 || !ScadaGlobals.eventHistory.isEmpty())
	        	subMenu1.add(2, 5, 5, R.string.menu_pasteobject);

	        if (selectedId > -1 || !selection.isEmpty())
	        	subMenu1.add(2, 6, 6, R.string.menu_deleteobject);
        }
		
		// onResume saves the opening state as the first snapshot, so undo is offered only once a
		// second snapshot exists.
		if (UndoHistory.getCount() > 1)
			menu.add(9, 9, 9, R.string.menu_undo).setIcon(R.drawable.undo);
		
		if (UndoHistory.getRedoCount() > 0)
			menu.add(10, 10, 10, R.string.menu_redo).setIcon(R.drawable.redo);
		
		updateMenuState();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem menuitem)
	{
		// play button sound
		UiEffects.playButtonPress();		
	
		// Each action is reachable both through the inflated menu ids and through the submenu ids
		// 3 to 6, 9 and 10.
		switch (menuitem.getItemId())
		{
			//edit
			case 3:
			case R.id.menu_edit:
	            if (selectedId > -1)
	            	openScriptSettings(selectedId);
				break;
			//copy
			case 4:
			case R.id.menu_copy:
	            // A single selection copies one id and empties the group clipboard. If a group
	            // selection also exists, the next block replaces it, so the group wins.
	            if (selectedId > -1)
	            {
	            	Long tmpLastEventId = selectedId;
	            	ScadaGlobals.lastEventId = tmpLastEventId;
	            	ScadaGlobals.eventHistory.clear();
	            }
	            if (!selection.isEmpty())
	            {
	            	ScadaGlobals.lastEventId = -1;
	            	ArrayList tmpEventHistory = (ArrayList) selection.clone();
	            	ScadaGlobals.eventHistory = tmpEventHistory;
	            }
	            updateMenuState();
				break;
			//paste
			case 5:
			case R.id.menu_paste:
				// topId is the new row id from a single-id paste, or -1. Each view in the group
				// clipboard is pasted into the screen from the activity's "id" extra, and only ids
				// above 0 are kept for reselection.
				long topId = -1;
				long id;
				ArrayList tmpEventHistory2 = new ArrayList();
				
	            if (ScadaGlobals.lastEventId > -1)
	            	topId = ObjectHelper.pasteObject(getActivity(), ScadaGlobals.lastEventId,getActivity().getIntent().getExtras().getLong("id"));
	            
	            if (!ScadaGlobals.eventHistory.isEmpty())
	            {
	    			for (Iterator i = ScadaGlobals.eventHistory.iterator(); i.hasNext();)
	    			{
	    				id = ObjectHelper.pasteObject(getActivity(), ((View) i.next()).getId(), getActivity().getIntent().getExtras().getLong("id"));
	    				if (id>0)
	    					tmpEventHistory2.add(id);
	    			}
	            }
	            
				// The snapshot is taken after the new rows exist, then the canvas is rebuilt so
				// the pasted elements get views.
				UndoHistory.saveState(getActivity(),screenId);
	            layout.removeAllViews();
	            reloadViews();
	            
	            // select pasted view(s)
				if (!ScadaGlobals.eventHistory.isEmpty())
					selectViewsByIds(tmpEventHistory2);
	            
	            // After a single paste, the new copy is selected and becomes the clipboard id, so
	            // repeated pastes copy the latest copy.
	            if (ScadaGlobals.lastEventId > -1 && topId>-1)
	            {
	            	View pasteView = null;
	            	for (Iterator<View> iterator = views.iterator(); iterator.hasNext();)
					{
	            		pasteView = iterator.next();
	            		if (topId == pasteView.getId())
		            	{
			            	selectView(pasteView);
			            	ScadaGlobals.lastEventId = topId;
		            		break;
		            	}
					}
	            }
				
	            break;
			//delete
			case 6:
			case R.id.menu_delete:
	            // A single selection goes through confirmDelete. A group selection gets its own
	            // confirm dialog, handled by ConfirmClearListener.
	            if (selectedId > -1)
	            	confirmDelete(selectedView);
	            
	            if (!selection.isEmpty())
	            {
	            	if (!selection.isEmpty())
	            	{
		    			// show confirm dialog
						AlertDialog.Builder alert_box = new AlertDialog.Builder(getActivity());
						alert_box.setTitle(R.string.delete_views_title);
						alert_box.setMessage(R.string.delete_views_message);
						alert_box.setPositiveButton(R.string.delete_view_ok, new ConfirmClearListener(this));
						alert_box.setNegativeButton(R.string.delete_view_cancel, new DismissDialogListener2(this));
						alert_box.show();
	    		    }
	            }
				break;
			//undo
			case 9:
			case R.id.menu_undo:
                // After undo or redo the stored rows may differ, so the canvas is rebuilt and both
                // the selection and the clipboard are cleared.
                UndoHistory.undo(getActivity(),screenId);
                layout.removeAllViews();
                reloadViews();
                selection.clear();
	            ScadaGlobals.lastEventId = -1;
	            ScadaGlobals.eventHistory.clear();
	            updateMenuState();
				break;
			//redo
			case 10:
			case R.id.menu_redo:
                UndoHistory.redo(getActivity(),screenId);
                layout.removeAllViews();
                reloadViews();
                selection.clear();
	            ScadaGlobals.lastEventId = -1;
	            ScadaGlobals.eventHistory.clear();
                updateMenuState();
				break;
		}
		
		// Returning false leaves the item unconsumed by this handler.
		return false;
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		selectedView = null;

		// get the ID from the intents extra bundle
        screenId = getActivity().getIntent().getExtras().getLong("id"); 
        
        // reset the undo history
        UndoHistory.reset();
       
        // save startup state and reload views
        UndoHistory.saveState(getActivity(),screenId);
        reloadViews();
	    
        Log.v("TeslaModbusSCADA", tag + "OnResume");
	}

	@Override
	public final void onPause()
	{
		super.onPause();

		// clean up the screen
		layout.removeAllViews();
		
        // remove objects marked as deleted
    	ObjectHelper.deleteObjectsByRes1(getActivity(),screenId);
    	
        Log.v("TeslaModbusSCADA", tag + "OnPause");
	}

	/**
	 * Touch handler for the empty canvas. Any touch drops the single selection and is passed on to
	 * the layout for zooming. When the layout is zoomed in, the selection box is only removed.
	 * Otherwise, a drag of at least two moves draws a rubber-band rectangle, and ACTION_UP selects
	 * the views inside it.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		clearSelection();
		view.onTouchEvent(motionevent);

		if (((ZoomableRelativeLayout) layout).getScale()>1)
		{
			// get rid of select image even if still/moved more than once
			layout.removeView(selectionBox);
		}
		else
		{        
			switch (motionevent.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					Log.d("TeslaModbusSCADA", tag + "ActionDown2");
			
					// get rid of select image even if still/moved more than once
					layout.removeView(selectionBox);
					
					// clear selection
					selection.clear();
					updateMenuState();
			
					// start detecting multiple moves
					moveCount = 0;
	
					touchStartX = (int) motionevent.getX();
					touchStartY = (int) motionevent.getY();
			
					break;
				
				case MotionEvent.ACTION_UP:
					// A tap or a single move leaves the group selection empty, because ACTION_DOWN
					// already cleared it.
					if (moveCount>=2)
					{
						Log.d("TeslaModbusSCADA", tag + "ActionUp2");
		
						selectViewsInRect();
					}
					break;
				
				case MotionEvent.ACTION_MOVE:
					Log.d("TeslaModbusSCADA", tag + "ActionMove2");
		
					moveCount++;
					
					if (moveCount>=2)
					{
						int touchEndX = (int) motionevent.getX();
						int touchEndY = (int) motionevent.getY();
				
						// calculate selection coordinates
						if (touchStartX > touchEndX)
						{
							selectionLeft = touchEndX;
							selectionRight = touchStartX;
						}
						else
						{
							selectionLeft = touchStartX;
							selectionRight = touchEndX;
						}
						if (touchStartY > touchEndY)
						{
							selectionTop= touchEndY;
							selectionBottom= touchStartY;
						}
						else
						{
							selectionTop= touchStartY;
							selectionBottom= touchEndY;
						}
						selectionWidth = selectionRight - selectionLeft;
						selectionHeight = selectionBottom - selectionTop;
						
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params2.leftMargin=selectionLeft;
						params2.topMargin=selectionTop;
						
						// remove layout selectionBox, as imageview is too small now needs to be enlarged to still fit the selection
						layout.removeView(selectionBox);
						
						// create the selection image
						Bitmap selectionBitmap = createSelectionBitmap(selectionWidth,selectionHeight);
	
						// show the select box image
						selectionBox.setLayoutParams(params2);
						selectionBox.setImageBitmap(selectionBitmap);
						layout.addView(selectionBox);
					}
					break;
			}
		}
		// Returning true keeps this listener receiving the MOVE and UP events of the gesture.
		return true;
	}

}
