/*
 * Pinch-zoom handler for ZoomableRelativeLayout. It disables the layout's other gestures during
 * the pinch, scales around the focus point and clamps both scale and offsets.
 */
package modbus.tesla.scada;

import android.util.Log;
import android.view.ScaleGestureDetector;

import java.util.Timer;

final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	final ZoomableRelativeLayout layout;

	/**
	 * A daemon timer, so pending resets never keep the process alive.
	 */
	private final Timer resetTimer = new Timer(true);

	private ZoomScaleListener(ZoomableRelativeLayout zoomablerelativelayout1) {
		layout = zoomablerelativelayout1;
	}

	public final boolean onScale(ScaleGestureDetector scalegesturedetector) {
		Log.v("TeslaModbusSCADA", " detector.getScaleFactor=" + scalegesturedetector.getScaleFactor());
		layout.gesturesDisabled = true;
		// Offsets shift so the content point under the focus stays put: add start times the old
		// scale, rescale, then subtract start times the new scale. From scale 1, offset 0, focus x
		// 100 and factor 2, this gives 0 + 100 = 100, then 100 - 200 = -100.
		layout.offsetX = (int) (layout.offsetX + layout.startX * layout.scale);
		layout.offsetY = (int) (layout.offsetY + layout.startY * layout.scale);
		layout.scale = layout.scale * scalegesturedetector.getScaleFactor();
		layout.scale = Math.max(1.0F, Math.min(layout.scale, 5F));
		layout.offsetX = (int) (layout.offsetX - layout.startX * layout.scale);
		layout.offsetY = (int) (layout.offsetY - layout.startY * layout.scale);
		// Scale is at least 1, so these lower bounds are zero or negative. With a content width of
		// 480 at scale 2, minOffsetX is -480, so an offset of -100 stays.
		layout.minOffsetX = (int) (layout.contentWidth * (1.0F - layout.scale));
		layout.minOffsetY = (int) (layout.contentHeight * (1.0F - layout.scale));
		if (layout.offsetX < layout.minOffsetX) {
			layout.offsetX = layout.minOffsetX;
		}
		if (layout.offsetY < layout.minOffsetY) {
			layout.offsetY = layout.minOffsetY;
		}
		Log.v("TeslaModbusSCADA", ZoomableRelativeLayout.TAG + " mScaleFactor=" + layout.scale + " focusx=" + layout.startX + " focusy=" + layout.startY);
		layout.updateOffsets();
		return true;
	}

	public final boolean onScaleBegin(ScaleGestureDetector scalegesturedetector) {
		layout.gesturesDisabled = true;
		// Stores the focus in unscaled content coordinates by dividing by the current scale.
		layout.startX = scalegesturedetector.getFocusX() / layout.scale;
		layout.startY = scalegesturedetector.getFocusY() / layout.scale;
		return true;
	}

	/**
	 * The flag is cleared 100 ms later on this listener's Timer thread, not on the UI thread.
	 */
	public final void onScaleEnd(ScaleGestureDetector scalegesturedetector) {
		resetTimer.schedule(new ZoomResetTask(this), 100L);
	}

	ZoomScaleListener(ZoomableRelativeLayout zoomablerelativelayout, byte byte0) {
		this(zoomablerelativelayout);
	}
}
