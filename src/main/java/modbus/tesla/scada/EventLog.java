/*
 * Shows the stored event records from the event content provider, highest _id first, in a list.
 * The cursor is opened when the view is created and closed when the view is destroyed, so each new
 * view queries afresh. The fragment's options menu offers clearing the log behind an OK/Cancel
 * dialog.
 */
package modbus.tesla.scada;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import modbus.tesla.util.UiEffects;
import modbus.tesla.provider.EventColumns;

public class EventLog extends Fragment {
 private final String logTag = "EventLog";
 ListView listView;
 private Cursor cursor;

 @Override
 public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
 {
  View view = inflater.inflate(R.layout.notification, null);
  // Column names passed to the adapter; the query itself uses a null projection and so returns all
  // columns.
  String columns[] = {"_id","title",
    "type","time","message",
    "severity","res1"};
  listView = (ListView) view.findViewById(R.id.listview);
  Context context = getActivity();
  Log.v("TeslaModbusSCADA", "ContentProviderHelper:getAll");
  cursor = context.getContentResolver().query(EventColumns.CONTENT_URI, null, null, null, "_id DESC");
  EventCursorAdapter adapter = new EventCursorAdapter(getActivity(), cursor, columns);
  listView.setAdapter(adapter);
  return view;
 }

 @Override
 public void onDestroyView()
 {
  super.onDestroyView();
  // Closing and nulling the cursor here ties its lifetime to the view; onCreateView opens a fresh
  // one.
  if (cursor != null) {
   cursor.close();
   cursor = null;
  }
 }

 @Override
 public final void onCreate(Bundle savedInstanceState)
 {
  Log.v("TeslaModbusSCADA", logTag + "onCreate");
  super.onCreate(savedInstanceState);
  // Without this call the fragment's onCreateOptionsMenu is never invoked.
  setHasOptionsMenu(true);
 }

 @Override
 public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
 {
  super.onCreateOptionsMenu(menu, inflater);
  inflater.inflate(R.layout.menu_events, menu);
 }

 @Override
 public final boolean onOptionsItemSelected(MenuItem item)
 {
  UiEffects.playButtonPress();
  AlertDialog.Builder builder;
  switch (item.getItemId())
  {
  // Nothing is cleared here; only the dialog's buttons act, OK through ClearLogListener.
  case R.id.clearevents:
   builder = new AlertDialog.Builder(getActivity());
   builder.setTitle(R.string.menu_clearevents);
   builder.setMessage(R.string.quit_message);
   builder.setPositiveButton(R.string.okbtn, new ClearLogListener(this));
   builder.setNegativeButton(R.string.cancelbtn, new CancelLogListener(this));
   builder.show();
   break;
  }
  return false;
 }
}
