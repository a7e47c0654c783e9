package modbus.tesla.scada;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.GridView;

import modbus.tesla.provider.ScreenHelper;
import modbus.tesla.util.UiEffects;

/**
 * Lists the scripts in a grid.  You can add, edit, design, delete or copy
 * scripts.
 * <br><br>
 * Context menu:<br>
 * 21. Edit<br>
 * 22. Design<br>
 * 23. Delete<br>
 * 24. Copy<br>
 * <br>
 * Options menu:<br>
 * 0. Add script<br>
 */
public final class ScriptListFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private final String logTag="ScriptFragment:";
    GridView gridView;
    private Cursor listCursor;


	/**
	 * Passes in the Resource view to display when the page loads.
	 * @param inflater   - Passes an inflated reference to the display object layout.
	 * @return view      - Returns the view object layout.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("TeslaModbusSCADA",logTag+"onCreateView");
		
		View view=inflater.inflate(R.layout.grid2, null);
    	gridView=(GridView)view.findViewById(R.id.gridview);
    	String[] from={"_id","name","orientation"};
    	// This cursor backs the grid; getIdAt runs the same query again instead of reading it.
    	Cursor readCursor=ScreenHelper.getAllScript(getActivity());
    	listCursor=readCursor;
    	ScriptGridAdapter scriptAdapter=new ScriptGridAdapter(getActivity(),readCursor,from);
    	gridView.setAdapter(scriptAdapter);
    	gridView.setOnItemClickListener(this);
    	// A long press on the grid opens the menu built in onCreateContextMenu.
    	gridView.setOnCreateContextMenuListener(this);

    	return view;
    }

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
    public final void onCreate(Bundle savedInstanceState){
    	Log.v("TeslaModbusSCADA",logTag+"onCreate");
    	super.onCreate(savedInstanceState);
    	
        setHasOptionsMenu(true);	// This will add a menu item
    }

    /**
     * Adds Add Button to the option menu.
     * @param menu - Passed in Menu object to be expanded.
     * @param inflater - Passed in inflater object to be expanded.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// That way we can launch a new poup with an empty dialog
    	MenuItem item0=menu.add(0,0,0,R.string.addscript_string);
    	item0.setIcon(R.drawable.list_add);
    	android.support.v4.view.MenuItemCompat.setShowAsAction(item0,MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
    
    /**
     * Invokes the Edit Dialog methods requested by the user.
     *     @param item - is the menu item selected by the user
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
    	// Only item id 0 is handled; any other id returns false.
    	boolean result=false;
    	UiEffects.playButtonPress();
   		switch (item.getItemId())
   		{
   		case 0:
   			// Id 0 means the dialog adds a new script rather than renaming one.
   			showEditDialog(0);			// We are adding a new script to SQLite
   			result=true;
   			break;
   		}
    	return result;
    }

    /**
     * Processes the selected context menu item.
     */
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		UiEffects.playButtonPress();
		// The menu info carries the grid position that was long-pressed.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
    	// The row id comes from a fresh query by position, and is 0 when that position has no row.
    	long id=getIdAt(info.position);

		switch (menuItemIndex) {
		// Ids 21 to 24 must match the items added in onCreateContextMenu.
		case 21:
			showEditDialog(id);
			break;		
		case 22:
			// Launch the Script design screen.
			openDesigner(id);
			break;		
		case 23:
	    	// Ask before deleting the script
			Log.v("TeslaModbusSCADA",logTag+"DeleteScreen");
		    AlertDialog.Builder alert=new AlertDialog.Builder(getActivity());
		    alert.setTitle(R.string.delete_script_title);
		    alert.setMessage(R.string.delete_script_message);
		    // The script is deleted only from the positive button's listener; the negative one
		    // just closes the dialog.
		    alert.setPositiveButton(R.string.delete_view_ok,new DeleteScriptListener(this,id));
		    alert.setNegativeButton(R.string.delete_view_cancel,new CancelScriptDeleteListener(this));
		    alert.show();
			break;		
		case 24:
	    	// Copy current script to a new one
			Log.v("TeslaModbusSCADA",logTag+"CopyScreen");
	    	// Copying happens at once, without a confirmation dialog.
	    	ScreenHelper.copyScreen(getActivity(),id);
			break;		
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Process a long page click.  This will trigger the calling of a context menu that will
	 * give the user his or her options.
	 */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	// Only the grid gets these items; the order values equal the ids, so they also fix the
    	// display order.
    	if (v.getId()==R.id.gridview) {
    		menu.setHeaderTitle(R.string.page_contextmenu_title);
    		menu.add(0,21,21,R.string.script_contextmenu_edit_text);
    		menu.add(0,22,22,R.string.script_contextmenu_design_text);
    		menu.add(0,23,23,R.string.script_contextmenu_delete_text);
    		menu.add(0,24,24,R.string.script_contextmenu_copy_text);
    	}
    }
    
    /**
     * Fetches the script record from the database that's identified by the <b>position</b>
     * parameter being passed to it.
     * @param position       - a passed in grid position for which the record Id is needed.
     * @return        		-  Returns a Long value containing the record ID of the record
     *                         located at this position, or 0.
     */
	private long getIdAt(int position)
    {
	   	// Stays 0 when the position has no row.
	   	long id=0;
	   	// A new query per call; its row order must match the adapter's cursor, or positions map to
	   	// the wrong script.
	   	Cursor readCursor=ScreenHelper.getAllScript(getActivity());
	   	if (readCursor.moveToPosition(position))
	   	{
	   		id=readCursor.getLong(readCursor.getColumnIndex("_id"));
	   		Log.v("TeslaModbusSCADA",logTag+"getId"+Long.toString(id));
	   	}
	   	readCursor.close();
    	return id;
    }

	/**
	 * Opens the designer for the script at the clicked position.
	 * @param position   - the record position of a record that was clicked or selected.
	 * @param id		 - the row id passed by the adapter.
	 */
    @Override
    public final void onItemClick(AdapterView<?> adapter, View v, int position, long id){
    	// With no clicked view nothing happens. The adapter's id is replaced by a lookup by
    	// position.
    	if (v!=null) {
    		UiEffects.playButtonPress();
    		id=getIdAt(position);
    		openDesigner(id);
    	}
    }

    /**
     * Builds an Alert Dialog box for entering the name of a script.
     * @param id	- Id of the record to edit, or 0 to add a new record.
     */
	private void showEditDialog(long id)
	{
		// Create new popup box here!
		AlertDialog.Builder alert=new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.addscript_string);
		alert.setMessage(R.string.enterscript_string);

		// Set an EditText view to get user input 
		final EditText input=new EditText(getActivity());
		// For id 0 the field starts empty; for an existing script it starts with the stored name,
		// or empty if the row is gone.
		if (id>0)
		{
			Cursor readCursor=ScreenHelper.getScreenCursor(getActivity(),id);
			if (readCursor.moveToFirst()) input.setText(readCursor.getString(readCursor.getColumnIndex("name")));
			else input.setText("");
			readCursor.close();
		}
		alert.setView(input);
		// Have to add both neg and positive
		alert.setPositiveButton(R.string.okbtn,new SaveScriptListener(this,id,input));
		alert.setNegativeButton(R.string.cancelbtn,new CancelScriptEditListener(this));
		alert.show();
	}
	
	private void openDesigner(long id){
		// Load Script designer
 		Intent myIntent=new Intent(getActivity(),ScriptDesign.class);
  		// The designer receives the script id under the key id.
  		myIntent.putExtra("id",id);
  		startActivity(myIntent);
	}				
}
