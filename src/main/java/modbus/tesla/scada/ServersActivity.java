/*
 * Shows the stored servers in a grid and lets the user connect to, add, edit or delete one.
 * Tapping a cell, or choosing connect from its context menu, opens PointerSettings with the
 * pointer taken from the host activity's intent. When that screen returns OK, the chosen pointer
 * and the server id kept in selectedServerId are put on the host's intent, and the host finishes
 * with RESULT_OK. Grid positions are turned into ids by querying DisplayHelper again each time, so
 * the grid and these lookups depend on the same row order.
 */
package modbus.tesla.scada;

import android.app.Activity;
import android.content.ContentUris;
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
import android.widget.GridView;

import modbus.tesla.provider.DisplayHelper;
import modbus.tesla.provider.ServerColumns;
import modbus.tesla.scada.settings.PointerSettings;
import modbus.tesla.util.UiEffects;

public class ServersActivity extends Fragment implements AdapterView.OnItemClickListener {
    GridView gridView;
    private Cursor listCursor;
    String pointer;

    private final String logPrefix = "ServersActivity:";
    /**
     * Static, so it still holds the server of the last connect request when onActivityResult runs;
     * every instance shares it.
     */
    private static long selectedServerId;

    private void startCreateServer() {
        startActivity(new Intent(getActivity(), CreateServer.class));
    }

    private void connectToServer(long serverId) {
	Log.v("TeslaModbusSCADA", logPrefix + "ConnectToServer " + Long.toString(serverId));
        Intent i = new Intent(getActivity(), PointerSettings.class);
        i.putExtra("pointer", pointer);
        // Must be set before the result comes back, because onActivityResult reads the id from
        // here and not from an extra.
        selectedServerId = serverId;
        startActivityForResult(i, 0);
    }

    /**
     * Opens a fresh cursor, reads the _id at the given position and closes the cursor in finally,
     * even on the early return; a position past the last row gives 0.
     */
    private long getServerIdAt(int position) {
	Cursor cursor = DisplayHelper.getAllDisplays(getActivity());
	try {
	    if (cursor.moveToPosition(position)) {
		return cursor.getLong(cursor.getColumnIndex("_id"));
	    }
	} finally {
	    cursor.close();
	}
	return 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	Log.v("TeslaModbusSCADA", logPrefix + "onCreateView");
	View v = inflater.inflate(R.layout.grid2, null);

	gridView = (GridView) v.findViewById(R.id.gridview);

	String[] columns = new String[] { "_id", "display" };

	// Kept in listCursor so onDestroyView can close it; the grid reads its rows from this cursor
	// while the view exists.
	final Cursor cursor = DisplayHelper.getAllDisplays(getActivity());
	listCursor = cursor;

	ServerGridAdapter adapter = new ServerGridAdapter(getActivity(), cursor, columns);
	gridView.setAdapter(adapter);
	gridView.setOnItemClickListener(this);
        // Sends long presses to onCreateContextMenu below, which fills the menu only for this
        // grid.
        gridView.setOnCreateContextMenuListener(this);
	return v;
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	if (listCursor != null) listCursor.close();
	listCursor = null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any other result code, such as a cancel, leaves this screen open. The local pointer
        // shadows the field, so the field keeps the value read in onCreate.
        if (resultCode == Activity.RESULT_OK) {
            String pointer = intent.getStringExtra("pointer");
            // The host's own intent is reused as the result, so its other extras are returned with
            // it.
            Intent legacyIntent = getActivity().getIntent();
            legacyIntent.putExtra("pointer", pointer);
            legacyIntent.putExtra("serverid", selectedServerId);
            getActivity().setResult(Activity.RESULT_OK, legacyIntent);
            getActivity().finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.v("TeslaModbusSCADA", logPrefix + "onCreate");
        super.onCreate(savedInstanceState);

        Intent i = getActivity().getIntent();
	Bundle extras = i.getExtras();
        // The host must be started with extras that hold pointer; connectToServer passes it on to
        // PointerSettings.
        pointer = extras.getString("pointer");
	setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem m = menu.add(0, 0, 0, R.string.menu_add_text);
        m.setIcon(R.drawable.list_add);
        // 5 combines the show-if-room and with-text action flags, so the add item sits in the
        // action bar when there is space for it.
        MenuItemCompat.setShowAsAction(m, 5);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The click sound plays for any item, including ones this fragment does not handle and
        // returns false for.
        UiEffects.playButtonPress();

        switch (menuItem.getItemId()) {
        case 0:
            startCreateServer();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int id = item.getItemId();
	// Looked up before the switch even for add, which does not use it.
	long serverId = getServerIdAt(menuInfo.position);
        switch (id) {
        case 0:
	    connectToServer(serverId);
            break;
	case 2:
	    startCreateServer();
	    break;
	case 3:
	    {
		Intent intent = new Intent(getActivity(), CreateServer.class);
		// An id extra makes CreateServer open that server for editing; startCreateServer sends no
		// id.
		intent.putExtra("id", serverId);
		startActivity(intent);
	    }
	    break;
	case 4:
	    {
		Log.v("TeslaModbusSCADA", logPrefix + "DeleteServer");
		// Deletes the row through the content provider by its id, without asking for confirmation.
		Uri uri = ContentUris.withAppendedId(ServerColumns.CONTENT_URI, serverId);
		Log.d("TeslaModbusSCADA", logPrefix + "delete uri =" + uri);
		int num = getActivity().getContentResolver().delete(uri, null, null);
		Log.d("TeslaModbusSCADA", logPrefix + "delete num=" + num);
	    }
	    break;
        }
        // The superclass result is returned for every item, whether it was handled here or not.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.gridview) {
            menu.setHeaderTitle(R.string.context_server_title);
	    // These item ids must match the cases in onContextItemSelected; no item uses id 1.
	    menu.add(0, 0, 0, R.string.context_server_connect);
	    menu.add(0, 2, 2, R.string.context_server_add);
            menu.add(0, 3, 3, R.string.context_server_edit);
            menu.add(0, 4, 4, R.string.context_server_delete);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        UiEffects.playButtonPress();

	long serverId = getServerIdAt(position);
	connectToServer(serverId);
    }
}
