/*
 * Map overlay of event markers that also drives pinch zoom on the osmdroid map. A scale gesture
 * fixes the geographic point under the fingers, changes the owning EventMap's zoom level and
 * recenters on that point. A scaling flag keeps ordinary touch handling off until 200 ms after the
 * gesture ends. Tapping a marker opens a dialog with its title, snippet and icon.
 */
package modbus.tesla.scada;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.Timer;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

final class EventOverlay extends ItemizedOverlay implements ScaleGestureDetector.OnScaleGestureListener {

	private GeoPoint center;
	private ScaleGestureDetector scaleDetector;
	
	final EventMap map;
	private Context context;
	/**
	 * Set while a pinch runs and cleared by ResetScalingTask after it ends. While it is set,
	 * onTouchEvent swallows events.
	 */
	boolean scaling;
	private ArrayList items = new ArrayList();

	public final boolean onScale(ScaleGestureDetector scalegesturedetector) {
		Log.v("TeslaModbusSCADA", "EventMap:onScale");
		scaling = true;
		// Zoom is kept as a float so that small factors add up. It is clamped to 2 through 19 and
		// truncated for setZoom; for example, 10 times 1.15 gives 11.5 and zoom level 11.
		map.zoomLevel = map.zoomLevel * scalegesturedetector.getScaleFactor();
		EventMap eventmap = map;
		eventmap.zoomLevel = Math.max(2.0F,Math.min(map.zoomLevel, 19F));
		EventMap.mapController.setCenter(center);
		EventMap.mapController.setZoom((int)map.zoomLevel);
		return true;
	}
	
  public final boolean onScaleBegin(ScaleGestureDetector scalegesturedetector)
  {
    scaling = true;
    // Converts the focus from screen pixels to a GeoPoint once, so every later onScale of this
    // gesture recenters on the same spot.
    center = (GeoPoint)map.mapView.getProjection().fromPixels((int)scalegesturedetector.getFocusX(), (int)scalegesturedetector.getFocusY());
    return true;
  }
	
  public final void onScaleEnd(ScaleGestureDetector scalegesturedetector)
  {
    Log.v("TeslaModbusSCADA", "EventMap:onScaleEnd");
    new Timer().schedule(new ResetScalingTask(this), 200L);
  }

	public final boolean onSnapToItem(int i, int j, Point point, IMapView imapview) {
		return false;
	}

	protected final boolean onTap(int i) {
		// Index i refers to the items list, in the same order that createItem serves.
		OverlayItem overlayitem = (OverlayItem) items.get(i);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		builder.setTitle(overlayitem.getTitle());
		builder.setMessage(overlayitem.getSnippet());
		builder.setIcon(overlayitem.getDrawable());
		builder.show();
		return true;
	}
	
  public final boolean onTouchEvent(MotionEvent motionevent, MapView mapview)
  {
    Log.v("TeslaModbusSCADA", "EventMap:onTouchEvent");
    // The detector sees every event first. The base overlay, with its tap handling, gets the event
    // only when no pinch is active.
    scaleDetector.onTouchEvent(motionevent);
    if(!scaling)
      return super.onTouchEvent(motionevent, mapview);
    return true;
  }

	protected final OverlayItem createItem(int i) {
		return (OverlayItem) items.get(i);
	}

	public EventOverlay(EventMap eventmap, Drawable drawable, ResourceProxy resourceproxy) {
		super(drawable, resourceproxy);
		map = eventmap;
	}

	/**
	 * Must run before any touch or tap reaches the overlay, since the dialog context and the scale
	 * detector are both set here.
	 */
	public final void setContext(Context context1) {
		context = context1;
		scaleDetector = new ScaleGestureDetector(context1, this);
	}

	public final void addItem(Drawable drawable, GeoPoint geopoint, String s, String s1) {
		OverlayItem overlayitem = new OverlayItem(s, s1, geopoint);
		overlayitem.setMarker(drawable);
		items.add(overlayitem);
		// populate() makes ItemizedOverlay reread all items through size() and createItem().
		populate();
	}

	public final int size() {
		return items.size();
	}
}
