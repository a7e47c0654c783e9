/*
 * Lets the user pick a geographic position on an osmdroid map and returns it to the calling
 * activity. onCreate zooms to the position passed in the dlat and dlong extras, or else to the
 * last position remembered in the static fields; if neither is set, it shows a zoomed-out map. A
 * long press converts the touched pixel to a GeoPoint, remembers it and finishes with it as the
 * result. Pinch zooming is handled in onScaleBegin and onScale, which share touchPoint and
 * zoomLevel.
 */
package modbus.tesla.scada.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Window;
import android.widget.Toast;

import java.util.List;

import modbus.tesla.scada.R;

import org.osmdroid.api.IMapController;
import org.osmdroid.api.IProjection;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/*
 * User setting of a geographic location.
 */
public class MapSettings extends Activity implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
	/**
	 * These fields are static, so the last chosen position outlives this activity and becomes the
	 * starting point next time. Values are degrees times one million.
	 */
	public static int latitudeE6 = 0;
	public static int longitudeE6 = 0;
	
	private MapView mapView;
	private IMapController mapController;
	private float zoomLevel = 1;
	private GeoPoint touchPoint;
	
	private final String logPrefix = "MapSettings:";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_settings);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		List<Overlay> mapOverlays = mapView.getOverlays();
		mapOverlays.clear();
		mapOverlays.add(new MapGestureOverlay(this, this, this, this));
		
		final Bundle extras = getIntent().getExtras();		
		double dlat = extras.getDouble("dlat");
		double dlong = extras.getDouble("dlong");
		
		if ((dlong == 0) && (dlat == 0)) {
			if ((longitudeE6 == 0) && (latitudeE6 == 0)) {
				// New position
				mapController.setZoom(2);
				zoomLevel = 2;
			}
			else {
				mapController.setZoom(14);
				centerWhenSized(new GeoPoint(latitudeE6, longitudeE6));
				zoomLevel = 14;
			}
		}
		else {
			mapController.setZoom(15);
			centerWhenSized(new GeoPoint(dlat, dlong));
			// Degrees are scaled to microdegrees, e.g. 45.5 becomes 45500000.
			latitudeE6 = (int)(dlat * 1e6);
			longitudeE6 = (int)(dlong * 1e6);
			zoomLevel = 15;
		}
			
		Toast.makeText(this, getString(R.string.select_geoposition), Toast.LENGTH_LONG).show();
	}

	// setCenter offsets by half the view's size, so it waits until the map view is laid out.
	private void centerWhenSized(final GeoPoint geoPosition) {
		mapView.post(new Runnable() {
			public void run() {
				mapController.setCenter(geoPosition);
			}
		});
	}

	
	@Override
	public boolean onDown(MotionEvent motionevent) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent motionevent)
	{
		Log.v("TeslaModbusSCADA", logPrefix + "onLongPress");
		Point touchPoint = new Point((int) motionevent.getX(), (int) motionevent.getY());
		IProjection proj = mapView.getProjection();
		GeoPoint geoPoint = (GeoPoint) proj.fromPixels(touchPoint.x, touchPoint.y);
	
		Intent output = getIntent();
		// Remember the selected position in the static fields
		latitudeE6 = geoPoint.getLatitudeE6();
		longitudeE6 = geoPoint.getLongitudeE6();	
		// The caller receives latitude and longitude as int microdegrees.
		output.putExtra("latitude",geoPoint.getLatitudeE6());
		output.putExtra("longitude",geoPoint.getLongitudeE6());	
		setResult(RESULT_OK, output);
		finish();
	}
	
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		Log.v("TeslaModbusSCADA", logPrefix + "onScale");
    	// Scale factors multiply, and the level is kept within 2 to 19. For example, 14 times 1.1
    	// is 15.4, which setZoom receives as 15.
    	zoomLevel *= detector.getScaleFactor();
    	zoomLevel = Math.max(2, Math.min(zoomLevel, 19));
    	// Recenters on the point captured in onScaleBegin, so the zoom follows the pinch focus.
    	mapController.setCenter(touchPoint);
    	mapController.setZoom((int) zoomLevel);
        return true;		
	}
	
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		IProjection projection = mapView.getProjection();
		// The focus is saved as a map position once per gesture, so each onScale step uses the
		// same center.
		touchPoint = (GeoPoint) projection.fromPixels((int) detector.getFocusX(), (int) detector.getFocusY());
		return true;
	}
	
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		
	}
	
	@Override
	public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
	{
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent motionevent)
	{
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent motionevent)
	{
		return false;
	}

}
