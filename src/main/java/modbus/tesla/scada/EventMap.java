/*
 * Plots the client's data items that have a location as markers on an osmdroid map. onCreate
 * subscribes to every item and onDestroy unsubscribes; value changes run MapUpdateThread. The view
 * starts centred on the mean of all located items, or zoomed out when there are none. A static
 * controller and static selected coordinates let EventList ask for a point to be centred, applied
 * immediately or on the next onResume.
 */
package modbus.tesla.scada;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import modbus.tesla.view.DataObject;
import modbus.tesla.view.ValueListener;
import modbus.tesla.client.TagManager;

public class EventMap extends Fragment implements ValueListener
{
	private final String logTag = "EventMap:";
	MapView mapView;
	static IMapController mapController;
	float zoomLevel = 1;
	private ArrayList events;
	private EventOverlay markerOverlay;
	public static double selectedLatitude=0;
	public static double selectedLongitude=0;

	/**
	 * The pair (0,0) counts as no pending selection; a selection is applied once at zoom 15 and
	 * then reset, so it does not recentre again.
	 */
	public static void centerOnSelection() {
	 if(selectedLatitude != 0 || selectedLongitude != 0) {
	  mapController.setZoom(15);
	  mapController.setCenter(new GeoPoint(selectedLatitude, selectedLongitude));
	  selectedLatitude=0;
	  selectedLongitude=0;
	 }
	}
	
	/**
	 * Clears the map's overlays before adding a new marker overlay, so repeated calls replace the
	 * markers rather than stack them.
	 */
	final void addMarkers()
	{
		Drawable defaultMarker = getResources().getDrawable(R.drawable.okcheck);
		int defaultWidth = defaultMarker.getIntrinsicWidth();
		defaultMarker.setBounds(0, defaultMarker.getIntrinsicHeight(), defaultWidth, 0);

		DefaultResourceProxyImpl resourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());
		markerOverlay = new EventOverlay(this, defaultMarker, resourceProxy);
		markerOverlay.setContext(getActivity());
		mapView.getOverlays().clear();
		mapView.getOverlays().add(markerOverlay);

		for (DataObject event : (ArrayList<DataObject>) events)
		{	
			if(event.hasLocation()) {
			 GeoPoint point = new GeoPoint(event.getLatitude(), event.getLongitude());
			 Drawable marker;
			 // Precision 1 selects an alarm icon: unit 600 gives the error icon, unit 500 or less
			 // the warning icon; any other precision gives the check icon.
			 if(event.getPrecision()==1)
			 {
				 if(event.getUnit()>500) {
					 marker = getResources().getDrawable(R.drawable.error);
				 } else {
					marker = getResources().getDrawable(R.drawable.warning);
				 }
			 } else {
				marker = getResources().getDrawable(R.drawable.okcheck);
			 }
			 int width = marker.getIntrinsicWidth();
			 marker.setBounds(0, marker.getIntrinsicHeight(), width, 0);
			 markerOverlay.addItem(marker, point, event.getName(), event.getText());
			}
		}
		// Forces a redraw so newly added markers appear.
		mapView.invalidate();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.events_map, null);
		mapView = (MapView) view.findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		// Stored in the static field before anything else uses it, because centerOnSelection works
		// only through this controller.
		mapController = mapView.getController();
		addMarkers();
		double latitude=0;
		double longitude=0;
		int itemCount=0;
		for (DataObject object : (ArrayList<DataObject>) events)
		{
		    if(object.hasLocation()) {
		     latitude+=object.getLatitude();
		     longitude+=object.getLongitude();
		     itemCount++;
		    }
		}
		// Example: located items at (10,20) and (12,24) centre the map on (11,22) at zoom 12; with
		// no located items it shows zoom 2 with no centre set.
		if(itemCount>0) {
		 mapController.setZoom(12);
		 zoomLevel = 12;
		 final GeoPoint center = new GeoPoint(latitude/itemCount,longitude/itemCount);
		 // setCenter offsets by half the view's size, so it waits until the map view is laid out.
		 mapView.post(new Runnable() {
			 public void run() {
				 mapController.setCenter(center);
			 }
		 });
		}
		else
		{
		 mapController.setZoom(2);
		 zoomLevel = 2;
		}
		return view;
	}

	@Override
	public void onValueChanged() {
		 // run() is called directly, so the update executes on the calling thread.
		 new MapUpdateThread(this, (byte) 0).run();
	}

	@Override
	public final void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// Loaded here rather than in onCreateView because onCreate runs first and both addMarkers
		// and the centring loop read this list.
		events = (ArrayList) TagManager.getClientItems();
		for (DataObject object : (ArrayList<DataObject>) events)
		{
			// Listeners added here are removed in onDestroy().
			object.addListener(this);
		}
	}

	@Override
	public final void onResume()
	{
		Log.v("TeslaModbusSCADA", logTag + "onResume");
		super.onResume();
		// Applies a selection made in EventList while this fragment was not resumed.
		centerOnSelection();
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
		mapView = null;
		// The static controller is dropped so centerOnSelection no longer reaches this destroyed
		// map.
		mapController = null;
		markerOverlay = null;
	}
}
