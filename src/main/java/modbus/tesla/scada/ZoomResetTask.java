/*
 * Timer task that re-enables the zoomable layout's gestures after a pinch has ended.
 */
package modbus.tesla.scada;

import java.util.TimerTask;

final class ZoomResetTask extends TimerTask {

	final ZoomScaleListener owner;

	ZoomResetTask(ZoomScaleListener zoomscalelistener) {
		owner = zoomscalelistener;
	}

	public final void run() {
		owner.layout.gesturesDisabled = false;
	}
}
