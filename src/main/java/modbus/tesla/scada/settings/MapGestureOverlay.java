/*
 * Intercepts touch events on an osmdroid map and relays them, with logging, to optional gesture
 * and scale listeners. Every touch goes to a ScaleGestureDetector first. While a pinch is active,
 * and for 200 ms after it ends, events are reported as handled and kept from the plain
 * GestureDetector, so pinch fingers do not also produce scrolls, taps or long presses. The scaling
 * flag is shared with ResetScaleTask, which clears it on the main thread.
 */
package modbus.tesla.scada.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import android.os.Handler;
import android.os.Looper;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public final class MapGestureOverlay extends Overlay implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
	
	/**
	 * Either delegate may be null; each callback then returns false or does nothing.
	 */
	private GestureDetector.OnGestureListener gestureListener;
	private ScaleGestureDetector.OnScaleGestureListener scaleListener;
	
	final MapSettings mapSettings;
	
	/**
	 * True during a pinch and for 200 ms after it ends. It is cleared by ResetScaleTask on the
	 * main thread.
	 */
	boolean scaling = false;

	private final Handler resetHandler = new Handler(Looper.getMainLooper());

	private GestureDetector gestureDetector;
	
	private ScaleGestureDetector scaleDetector;

	/**
	 * Both detectors report to this overlay, which decides what reaches the delegates; the public
	 * constructor chains here before storing them.
	 */
	private MapGestureOverlay(MapSettings mapSettings, Context ctx){
		super(ctx);
		this.mapSettings = mapSettings;
		gestureDetector = new GestureDetector(ctx, this);
		scaleDetector = new ScaleGestureDetector(ctx, this);
		
	}
	
	public MapGestureOverlay(MapSettings mapSettings, ScaleGestureDetector.OnScaleGestureListener scaleListener,
            GestureDetector.OnGestureListener gestureListener, Context ctx)
    {
		this(mapSettings, ctx);
		this.gestureListener = gestureListener;
		this.scaleListener = scaleListener;
    }

	
	/**
	 * Nothing is drawn; the overlay exists only to receive touches.
	 */
	@Override
	protected final void draw(Canvas canvas, MapView mapView, boolean shadow) {

	}

	@Override
	public final boolean onDown(MotionEvent e) {
		Log.v("TeslaModbusSCADA", "MapSettings:onDown");
		return gestureListener != null ? gestureListener.onDown(e) : false;
	}
	

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.v("TeslaModbusSCADA", "MapSettings:onFling");
		return gestureListener != null ? gestureListener.onFling(e1, e2, velocityX, velocityY) : false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		Log.v("TeslaModbusSCADA", "MapSettings:onLongPress");
		if (gestureListener != null)
			gestureListener.onLongPress(e);
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		Log.v("TeslaModbusSCADA", "MapSettings:onScale");
		scaling = true;
		return scaleListener != null ? scaleListener.onScale(detector) : false;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		Log.v("TeslaModbusSCADA", "MapSettings:onScaleBegin");
		// The flag is also raised in onScale, so it stays set throughout the pinch even if a reset
		// posted by an earlier pinch runs meanwhile.
		scaling = true;
		return scaleListener != null ? scaleListener.onScaleBegin(detector) : false;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		Log.v("TeslaModbusSCADA", "MapSettings:onScaleEnd");
		// Clear the scaling flag 200 ms after the scale gesture ends
		resetHandler.postDelayed(new ResetScaleTask(this), 200);
		// The delegate is told only after the reset has been scheduled, so the 200 ms window
		// starts whether or not a scale listener exists.
		if (scaleListener != null)
			scaleListener.onScaleEnd(detector);
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.v("TeslaModbusSCADA", "MapSettings:onScroll");
		if (gestureListener != null)
			gestureListener.onScroll(e1, e2, distanceX, distanceY);
		// The delegate's result is discarded, and scrolls are never reported as handled by this
		// overlay.
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
		Log.v("TeslaModbusSCADA", "MapSettings:onShowPress");
		if (gestureListener != null)
			gestureListener.onShowPress(e);
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		Log.v("TeslaModbusSCADA", "MapSettings:onSingleTapUp");
		if (gestureListener != null)
			gestureListener.onSingleTapUp(e);
		// As with scrolls, taps are never reported as handled, whatever the delegate returns.
		return false;
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event, MapView mapView) {
		Log.v("TeslaModbusSCADA", "MapSettings:onTouchEvent");
		// The scale detector sees every event, including those during a pinch, so it can track
		// pointer changes.
		scaleDetector.onTouchEvent(event);
		// While scaling, true is returned and the gesture detector is skipped. Otherwise the
		// gesture detector's result, which comes from the callbacks above, is returned.
		return scaling == true ? scaling : gestureDetector.onTouchEvent(event);
	}

}
