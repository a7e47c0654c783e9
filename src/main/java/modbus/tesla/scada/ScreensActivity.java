/*
 * Fragment that shows the screens in a grid from ScreenHelper.getGeneralAndPopupSorted. A tap
 * opens a screen's design, or ends a pending replace. The context menu adds, edits, designs,
 * deletes, copies or marks a screen for replace, and the options menu adds one. Grid positions
 * become screen ids by running the same sorted query again, so both queries must return rows in
 * the same order.
 */
package modbus.tesla.scada;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import modbus.tesla.provider.ScreenHelper;
import modbus.tesla.scada.settings.ScreenSettings;
import modbus.tesla.util.UiEffects;

/**
 * 
 * Displays a list of available screens.
 * 
 */
public class ScreensActivity extends Fragment implements AdapterView.OnItemClickListener {
	
	private final String logTag = "ScreensActivity:";

	/**
	 * Context item 6 sets both fields; the next grid tap uses them as the replace source, and
	 * every context menu selection resets the mode.
	 */
	boolean replaceMode;
	
	long replaceSourceId;
	
	GridView gridView;
	private Cursor listCursor;
	
	private void addPage() {
		Log.v("TeslaModbusSCADA", logTag+"AddPage");
		Intent settingsActivityIntent = new Intent(getActivity(),
				ScreenSettings.class);
		startActivity(settingsActivityIntent);
	}
	
	private void openScreenDesign(long itemId) {
		
		Intent intent = new Intent(getActivity(), ScreenDesign.class);
		intent.putExtra("id", itemId);
		startActivity(intent);
		
	}

	/**
	 * Runs a fresh sorted query and reads _id at the given position; example: position 2 gives the
	 * third row's _id. Returns 0 if the position is past the end, and closes the cursor each time.
	 */
	private long getScreenId(int position) {
		
		long itemId = 0;
		Cursor c = ScreenHelper.getGeneralAndPopupSorted(getActivity());
		
		if (c.moveToPosition(position)) {
	    	int lid = c.getColumnIndex("_id");
			itemId = c.getLong(lid);
			Log.v("TeslaModbusSCADA", logTag+"getId"+Long.toString(itemId));			
		}
		c.close();
		
		return itemId;
	}
	
	/**
	 * 
	 * Creates content of ScreensActivity
	 * 
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.v("TeslaModbusSCADA", logTag+"onCreateView");
		
        View v = inflater.inflate(R.layout.grid2, null);
        gridView = (GridView)v.findViewById(R.id.gridview);
		
	    String[] from = { "_id", "name", "orientation" };
	    
		Cursor cursor = ScreenHelper.getGeneralAndPopupSorted(getActivity());
		// Kept so onDestroyView can close the cursor behind the adapter.
		listCursor = cursor;
	    GridCursorAdapter adapter = new GridCursorAdapter(getActivity(), cursor, from);
    	
        gridView.setAdapter(adapter);
        
		gridView.setOnItemClickListener(this);		
        
		// Registers the fragment, so its onCreateContextMenu builds the menu and
		// onContextItemSelected handles it.
		gridView.setOnCreateContextMenuListener(this);
    
        return v;
    }	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (listCursor != null) listCursor.close();
		listCursor = null;
	}

	/**
	 * 
	 * Creates ScreensActivity.
	 * 
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Log.v("TeslaModbusSCADA", logTag+"onCreate");
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);	
	}

	/**
	 * 
	 * Creates items of menu.
	 * 
	 */
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 0 is the case 0 handled in onOptionsItemSelected.
		MenuItem menuItem = menu.add(0, 0, 0, R.string.page_menu_add_text);
		menuItem.setIcon(R.drawable.list_add);
		MenuItemCompat.setShowAsAction(menuItem, 
				MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
	}	

	/**
	 * 
	 * Handles a click on a menu option.
	 * @param item - individual sub-menu options
	 * 
	 * 
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		
		UiEffects.playButtonPress();		
		
		boolean res = false;
		switch (item.getItemId()) {
			case 0: {
				addPage();
				res = true;
				break;
			}
			default:
		}
		return res;

	}	

	/**
	 * 
	 * Handles a click on an item of the context menu.
	 * @param item - selected item of context menu.
	 * 
	 */
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		
		// Choosing any context item cancels a pending replace; case 6 below sets it again.
		replaceMode = false;
		
		UiEffects.playButtonPress();		
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		int itemId = item.getItemId();
		
		// The id is looked up for every item, including add, which does not use it.
		long id = getScreenId(info.position);
		
		switch (itemId) {
		
			case 0:
				addPage();
				break;
			case 1:{
				Intent settingsActivityIntent = new Intent(getActivity(),ScreenSettings.class);
				settingsActivityIntent.putExtra("id", id);
				startActivity(settingsActivityIntent);
				break;
			}
			case 2:
				openScreenDesign(id);
				break;			
			case 4: {
				
				// The grid position is passed along with the screen id to the delete confirm
				// listener.
				final long idx = info.position;
				
				Log.v("TeslaModbusSCADA", logTag+"DeleteScreen");
				
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setTitle(R.string.delete_screen_title);
				b.setMessage(R.string.delete_screen_message);
				b.setPositiveButton(R.string.delete_view_ok,
						new DeleteScreenConfirmListener(this, id, idx));
				b.setNegativeButton(R.string.delete_view_cancel,
						new CancelDeleteScreenListener(this));
				b.show();				
				
				break;
			}
			case 5: {
				Log.v("TeslaModbusSCADA", logTag+"CopyScreen");
				ScreenHelper.copyScreen(getActivity(), id);
				break;
			}
			case 6: {
				replaceMode = true;
				replaceSourceId = id;
				Toast.makeText(getActivity(), getString(R.string.replace_message), Toast.LENGTH_LONG).show();				
				break;
			}
			default:
		}

		// Returns the superclass result, not true, even for the handled cases.
		return super.onContextItemSelected(item);
	}	

	/**
	 * 
	 * Creates menu items.
	 * @param menu - menu object.
	 * @param v - association of all the context menu with the data.
	 * @param menuInfo - extra information about the item for which the context
	 *                 menu should be shown.
	 * 
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		// The item ids 0, 1, 2, 4, 5 and 6 must match the cases in onContextItemSelected; there is
		// no id 3.
		if (v.getId()==R.id.gridview) {
			menu.setHeaderTitle(R.string.page_contextmenu_title);
			menu.add(0, 0, 0, R.string.page_contextmenu_add_text);
			menu.add(0, 1, 1, R.string.page_contextmenu_edit_text);
			menu.add(0, 2, 2, R.string.page_contextmenu_design_text);
			menu.add(0, 4, 4, R.string.page_contextmenu_delete_text);
			menu.add(0, 5, 5, R.string.page_contextmenu_copy_text);
			menu.add(0, 6, 6, R.string.page_contextmenu_replace_text);
		}
		
	}	
    
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		
		if (v != null) {

			UiEffects.playButtonPress();
			
			long screenId = getScreenId(position);
			
			// The source comes from the earlier context menu choice and the tapped screen is the
			// target; the mode ends after one replace.
			if (replaceMode) {
				ScreenHelper.replaceScreens(getActivity(), replaceSourceId, screenId);
				replaceMode = false;
			}
			else {
				openScreenDesign(screenId);
			}	
			
		}		
		
	}

}
