package modbus.tesla.scada;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import modbus.tesla.provider.TagHelper;
import modbus.tesla.scada.settings.UDTSettings;
import modbus.tesla.util.UiEffects;

/**
 * Fragment that lists the user defined types in the addevent layout.
 * A type can be added, edited, deleted or selected and returned to the
 * calling activity.
 */
public final class UdtListFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private final String logTag="UserDefinedFragment";

    ListView listView;

    private Cursor listCursor;

	/**
	 * Passes in the Resource view to display when the page loads.
	 * @param inflater -Passes an inflated reference to the display object layout.
	 * @return view	   -Returns the view object layout.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v("TeslaModbusSCADA",logTag+"onCreateView");
		
		View view=inflater.inflate(R.layout.addevent,null);
    	listView=(ListView)view.findViewById(R.id.listview);
    	String[] from={"_id","name","serverid"};
    	// This cursor backs the list; getIdAt runs the same query again, so both must return rows
    	// in the same order.
    	Cursor readCursor=TagHelper.getCursorByType(getActivity());
    	listCursor=readCursor;
    	UdtListAdapter EventAdapter=new UdtListAdapter(getActivity(),readCursor,from);
    	listView.setAdapter(EventAdapter);
    	listView.setOnItemClickListener(this);
    	// A long press on the list opens the menu built in onCreateContextMenu.
    	listView.setOnCreateContextMenuListener(this);
    	
    	return view;
    }

    /**
	 * Closes the cursor backing the list when the view is destroyed.
     */
    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    	if (listCursor!=null) listCursor.close();
    	listCursor=null;
    }
    
    /**
	 * Creates the fragment and enables its options menu.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
    	Log.v("TeslaModbusSCADA",logTag+"onCreate");
    	super.onCreate(savedInstanceState);
 
        setHasOptionsMenu(true);	// This will add a menu item
    }
    
    /**
     * Builds a menu that allows the user to add a type.
     * @param menu       - Passes in the menu that will be built.
     * @param inflater - Passes in an inflater reference that's used to build
     *		  the menu.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu,MenuInflater inflater)
    {
    	// That way we can launch a new poup with an empty dialog
    	MenuItem item0=menu.add(0,0,0,R.string.addudt_string);
    	item0.setIcon(R.drawable.list_add);
    	android.support.v4.view.MenuItemCompat.setShowAsAction(item0,MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
    
    /**
     * Gets a reference to a menu item being selected, and perform the actions
     * that are necessary as the result of that click.
     * @param item - passes in a reference to the menu item selected.
     * @return     -  Always false.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
    	UiEffects.playButtonPress();
   		switch (item.getItemId())
		   {
		   case 0:
			   UiEffects.playButtonPress();
			   // Id 0 opens the settings to add a new type.
			   openSettings(0);
			   break;
		  }
		  return false;
    }


    /**
     * Get a context menu item and process it.
     *
     */
	@Override
	public final boolean onContextItemSelected(MenuItem item)
	{
		UiEffects.playButtonPress();
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex=item.getItemId();
     	// The row id comes from a fresh query by position, and is 0 when that position has no row.
     	long id=getIdAt(info.position);

     	switch (menuItemIndex)
		{
		// Ids 10 to 12 must match the items added in onCreateContextMenu.
		case 10:
			// Update the data
			openSettings(id);
			break;
		case 11:
	    	// Delete the data
			TagHelper.deleteTag(getActivity(),id);
			break;		
			case 12:
			
		    	// Return the selected name to the calling activity
		    	Intent intent=getActivity().getIntent();
		    	// Stays empty if the row is no longer found.
		    	String theText="";
		    	Cursor readCursor=TagHelper.getCursorById(getActivity(), id);
		    	if (readCursor.moveToFirst()) theText=readCursor.getString(readCursor.getColumnIndex("name"));
		    	readCursor.close();
		    	intent.putExtra("pointer",theText);
		    	// The result always carries serverid 0 and the type's name under pointer, with
		    	// RESULT_OK.
		    	intent.putExtra("serverid",0);
		    	getActivity().setResult(Activity.RESULT_OK,intent);
				getActivity().finish();			// Exit back to previous page
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

    /**
     * Process a long request click.  This will trigger the calling of a context menu that will
     * give the user his or her options.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	// Only the list gets these items; order values 0 to 2 fix their display order.
    	if (v.getId()==R.id.listview) {
    		menu.setHeaderTitle(R.string.page_contextmenu_title);
    		menu.add(0,10,0,R.string.menu_editobject);
    		menu.add(0,11,1,R.string.menu_deleteobject);
    		menu.add(0,12,2,R.string.menu_aspace_select);
    	}
    }
   	/**
   	 * Opens the settings of the selected user defined type.
   	 * @param id - The Id of the type to edit, or 0 to add a new one.
   	 */
    private void openSettings(long id)
    {
    	// Open tag definition screen.
 		Intent myIntent=new Intent(getActivity(),UDTSettings.class);
  		// The settings screen receives the id under the key id; 0 means add.
  		myIntent.putExtra("id",id);
  		startActivity(myIntent);
   	}
    
   	/**
	 * Fetches the record Id from the database for the integer position passed into it.
	 * @param position  - the record position of a record that was clicked or selected.
	 * @return          - the record Id stored at this position, or 0.
	 */
    private long getIdAt(int position)
    {
	   	// Stays 0 when the position has no row.
	   	long id=0;
	   	Cursor readCursor=TagHelper.getCursorByType(getActivity());
	   	if (readCursor.moveToPosition(position)) id=readCursor.getLong(readCursor.getColumnIndex("_id"));
	   	readCursor.close();
    	return id;
    }

    /**
     * Gets a reference to a list item being selected, and perform the actions
     * that are necessary as the result of that click.
     * @param adapter     - Passes in a reference to the adapter that's catching the click.
     * @param v      	  - Passes in a reference to the view being clicked.
     * @param position    - passes in the index of the item clicked.
     * @param id          - the row id passed by the adapter.
     */
	@Override
	public final void onItemClick(AdapterView<?> adapter, View v, int position, long id){
    	// Open tag definition screen.
   		UiEffects.playButtonPress();
		// A plain click always opens the settings; returning a type is done only through the
		// context menu's select item.
		openSettings(getIdAt(position));
	}
}
