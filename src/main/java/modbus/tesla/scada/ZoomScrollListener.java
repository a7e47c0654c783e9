/*
 * Pans the zoomable layout by changing its offsets while a scroll gesture moves.
 */
package modbus.tesla.scada;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class ZoomScrollListener extends GestureDetector.SimpleOnGestureListener {

	final ZoomableRelativeLayout layout;

	private ZoomScrollListener(ZoomableRelativeLayout zoomablerelativelayout1) {
		layout = zoomablerelativelayout1;
	}

	public final boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
		try {
			Log.v("TeslaModbusSCADA", "onScroll");
			// Offsets are first raised to the lower bound for the current scale, before this
			// scroll's movement is applied.
			layout.minOffsetX = (int) (layout.contentWidth * (1.0F - layout.scale));
			layout.minOffsetY = (int) (layout.contentHeight * (1.0F - layout.scale));
			if (layout.offsetX < layout.minOffsetX) {
				layout.offsetX = layout.minOffsetX;
			}
			if (layout.offsetY < layout.minOffsetY) {
				layout.offsetY = layout.minOffsetY;
			}
			// The shift is the current event's position minus that of the gesture's first down
			// event.
			layout.offsetX = (int) (layout.offsetX - (motionevent.getX() - motionevent1.getX()));
			layout.offsetY = (int) (layout.offsetY - (motionevent.getY() - motionevent1.getY()));
			layout.updateOffsets();
		} catch (NullPointerException nullpointerexception) {
			// A NullPointerException is logged, and the scroll is still reported as handled.
			Log.e("TeslaModbusSCADA", nullpointerexception.toString());
		}
		return true;
	}

	ZoomScrollListener(ZoomableRelativeLayout zoomablerelativelayout, byte byte0) {
		this(zoomablerelativelayout);
	}
}
