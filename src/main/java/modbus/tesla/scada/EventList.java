/*
 * Lists the client's data items in a fragment and reacts whenever any of their values change. It
 * subscribes to every item when the view is created and unsubscribes in onDestroy. Tapping an item
 * that has a location passes its coordinates to EventMap and switches EventTab's pager to the map
 * page.
 */
package modbus.tesla.scada;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import modbus.tesla.view.DataObject;
import modbus.tesla.view.ValueListener;
import modbus.tesla.client.TagManager;

public class EventList extends Fragment implements AdapterView.OnItemClickListener, ValueListener
{
	private final String logTag = "EventList";
	ListView listView;
	EventListAdapter adapter;
	static ArrayList events;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		View view = inflater.inflate(R.layout.notification, null);
		listView = (ListView) view.findViewById(R.id.listview);

		// A static list shared with onItemClick. A listener is added to every item here, and the
		// same items drop it in onDestroy().
		events = (ArrayList) TagManager.getClientItems();
		adapter = new EventListAdapter(getActivity(), events);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();
		for (DataObject object : (ArrayList<DataObject>) events)
		{
			object.addListener(this);
		}
		return view;
	}

	@Override
	public void onValueChanged() {
	 // run() is called directly, so the EventListThread body executes on the calling thread rather
	 // than a new one.
	 new EventListThread(this, (byte) 0).run();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		Log.v("TeslaModbusSCADA", logTag + "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
	  // The position indexes the same list given to the adapter, so rows and items line up.
	  DataObject event = (DataObject) events.get(position);
	  if(event.hasLocation()) {
	   // The coordinates stay pending in EventMap's static fields until centerOnSelection consumes
	   // them; EventMap.onResume also applies them.
	   EventMap.selectedLatitude = event.getLatitude();
	   EventMap.selectedLongitude = event.getLongitude();
	   EventMap.centerOnSelection();
	   // Page 2 is the map tab, the third tab EventTab adds.
	   EventTab.viewPager.setCurrentItem(2);
	  }	  
  }

	@Override
	public final void onDestroy()
	{
		Log.v("TeslaModbusSCADA", logTag + "OnDestroy");
		super.onDestroy();
		for (DataObject object : (ArrayList<DataObject>) events)
		{
			object.removeListener(this);
		}
	}
}
