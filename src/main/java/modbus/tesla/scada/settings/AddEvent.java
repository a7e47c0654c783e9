/*
 * Fragment that lists the tags returned by TagHelper's event query and routes each action to a
 * settings activity chosen by tag type. onCreateView binds that cursor to an EventCursorAdapter. A
 * row click or the context "edit" entry turns the row position back into a tag id by running the
 * same query again, reads the tag's type and opens the matching settings activity. The options
 * menu opens a type dialog whose listener calls onEventTypeChosen, which opens settings with id 0.
 * A RESULT_OK answer to request code 0 inserts a new tag record. The context menu can also copy a
 * tag with its values or delete it, and the list cursor kept from onCreateView is closed in
 * onDestroyView.
 */
package modbus.tesla.scada.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.ListView;

import modbus.tesla.provider.TagColumns;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagRecord;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.scada.R;
import modbus.tesla.util.UiEffects;

public class AddEvent extends Fragment implements AdapterView.OnItemClickListener
{

    private final String logTag = "AddEvent";
    ListView listView;
    private Cursor listCursor;

    public AddEvent()
    {
    }

    /**
     * Returns the "type" column of the tag with this id, or 0 when no row matches; 0 falls through
     * every branch of openTagSettings, so nothing opens.
     */
    private int getTagType(long tagId)
    {
        Cursor cursor = TagHelper.getCursorById(getActivity(), tagId);
        int type = 0;
        if(cursor.moveToFirst())
            type = cursor.getInt(cursor.getColumnIndex("type"));
        cursor.close();
        return type;
    }

    /**
     * Maps type 1, 2 and 3 to the bool, value and analog settings activities and passes the id as
     * the "id" extra; id 0 is what onEventTypeChosen sends for a tag that does not exist yet.
     */
    private void openTagSettings(long tagId, int type)
    {
        Intent intent = null;
        if(type == 1)
            intent = new Intent(getActivity(), modbus.tesla.scada.settings.BoolEventTagSettings.class);
        else
        if(type == 2)
            intent = new Intent(getActivity(), modbus.tesla.scada.settings.ValueEventTagSettings.class);
        else
        if(type == 3)
            intent = new Intent(getActivity(), modbus.tesla.scada.settings.AnalogEventTagSettings.class);
        // Any other type, such as 0 from a missing row, starts nothing.
        if(intent == null)
            return;
        intent.putExtra("id", tagId);
        // Request code 0 is the only code onActivityResult handles, so every settings activity
        // started here can lead to an insert there.
        startActivityForResult(intent, 0);
    }

    // Called by AddEventClickListener with the chosen type (1 bool, 2 value, 3 analog): a new tag
    static void onEventTypeChosen(AddEvent addEvent, int type)
    {
        addEvent.openTagSettings(0, type);
    }

    /**
     * Runs the event query again and reads "_id" at the given row. This matches the list only
     * while the query returns rows in the same order as the adapter's cursor. A position past the
     * end gives 0, and the cursor is closed on both paths.
     */
    private long getTagIdAt(int position)
    {
	    Cursor cursor;
	    cursor = TagHelper.getCursorByEvent(getActivity());
	    long tagId = 0;
	    if(cursor.moveToPosition(position)) {
	    	tagId = cursor.getLong(cursor.getColumnIndex("_id"));
	    	cursor.close();
		    return tagId;
	    }
	    cursor.close();
        return tagId;
    }

    // Builds the list of event tags
    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v("TeslaModbusSCADA", "AddEventonCreateView");
        View view = layoutinflater.inflate(R.layout.addevent, null);
        listView = (ListView)view.findViewById(R.id.listview);
        String[] from = { "_id","name","serverid" };
        Cursor cursor = TagHelper.getCursorByEvent(getActivity());
        // Kept in a field so onDestroyView can close the cursor the adapter is using.
        listCursor = cursor;
		EventCursorAdapter cursorAdapter = new EventCursorAdapter(getActivity(),cursor,from);
        listView.setAdapter(cursorAdapter);
        listView.setOnItemClickListener(this);
        // Registers the fragment as the context menu creator, so a long press reaches
        // onCreateContextMenu below.
        listView.setOnCreateContextMenuListener(this);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Guarded because no cursor exists if the view was never built; cleared afterwards so the
        // closed cursor is not kept.
        if(listCursor != null)
            listCursor.close();
        listCursor = null;
    }

    // Result of a started activity: stores a new event tag for the returned node
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled result stores nothing.
        if(resultCode == Activity.RESULT_OK)
        {
            switch(requestCode)
            {
            case 0:
                TagRecord tagrecord = new TagRecord();
                // Node id and server id come from the result extras, with server id 0 if that
                // extra is absent; object id 0, an empty name and event 1 are fixed.
                tagrecord.setNodeId(intent.getStringExtra("nodeid"));
                tagrecord.setObjectId(0L);
                tagrecord.setName("");
                tagrecord.setEvent(1L);
                tagrecord.setServerId(intent.getLongExtra("serverid", 0L));
                TagHelper.insertTag(getActivity(), tagrecord);
                break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        Log.v("TeslaModbusSCADA", "AddEventonCreate");
        super.onCreate(bundle);
        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);
    }

    // Options menu with the "add event" entry
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater)
    {
        // Item id 0 is the case handled in onOptionsItemSelected.
        MenuItem menuitem = menu.add(0, 0, 0, R.string.addevent_string);
		menuitem.setIcon(R.drawable.list_add);
		// 5 combines SHOW_AS_ACTION_IF_ROOM (1) and SHOW_AS_ACTION_WITH_TEXT (4).
		MenuItemCompat.setShowAsAction(menuitem, 5);
    }

    // Options menu selection: asks which kind of event to add
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem)
    {
        UiEffects.playButtonPress();
        switch(menuitem.getItemId())
        {
        case 0:
            UiEffects.playButtonPress();
        	// The dialog lists its items in the order bool, value, analog.
        	CharSequence[] eventitems = {getString(R.string.addboolevent_string),getString(R.string.addvalueevent_string),getString(R.string.addanalogevent_string)};
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.addevent_string);
            builder.setItems(eventitems, new AddEventClickListener(this)).show();
            break;
        }
        // Returning false leaves the event unconsumed for other handlers.
        return false;
    }

    // Context menu selection: edit, copy or delete an event tag
    @Override
    public final boolean onContextItemSelected(MenuItem menuitem)
    {
        UiEffects.playButtonPress();
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)menuitem.getMenuInfo();
        int itemId = menuitem.getItemId();
        // The row position is turned into a tag id before the switch, whichever item was chosen.
        long tagId = getTagIdAt(menuInfo.position);
        Context context;
        switch(itemId)
        {
        default:
            break;
        // Ids 10, 11 and 12 are the ones added in onCreateContextMenu.
        case 10:
            openTagSettings(tagId, getTagType(tagId));
            break;
        case 11:
            context = getActivity();
            Log.v("TeslaModbusSCADA", "ContentProviderHelper:copyTag " + Long.toString(tagId));
            Cursor cursor = TagHelper.getCursorById(context, tagId);
            if(cursor.moveToFirst())
            {
                ContentValues values = TagHelper.valuesFromCursor(cursor);
	            ContentResolver resolver = context.getContentResolver();
	            // Inserts a copy of the source row's values as a new tag.
	            Uri uri = resolver.insert(TagColumns.CONTENT_URI, values);
	            // The new id is the second path segment of the returned uri; for example, segments
	            // [table, 42] give 42. The source tag's values are then copied to that id.
	            long newTagId = Long.parseLong(uri.getPathSegments().get(1));
	            TagValueHelper.copyTagValuesByTagId(context, tagId, newTagId);
            }
            cursor.close();
            break;
        case 12:
            TagHelper.deleteTag(getActivity(), tagId);
            break;
        }
        return super.onContextItemSelected(menuitem);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        // Only the tag list gets these entries.
        if(view.getId() == R.id.listview)
        {
            contextmenu.setHeaderTitle(R.string.page_contextmenu_title);
            contextmenu.add(0, 10, 0, R.string.context_menu_edit_event);
            contextmenu.add(0, 11, 1, R.string.context_menu_copy_event);
            contextmenu.add(0, 12, 2, R.string.context_menu_delete_event);
        }
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        UiEffects.playButtonPress();
        // The id the adapter supplies is replaced by the one looked up from the row position.
        l = getTagIdAt(i);
        openTagSettings(l, getTagType(l));
    }
}
