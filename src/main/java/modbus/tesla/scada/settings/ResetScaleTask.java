/*
 * Clears MapGestureOverlay's scaling flag when run; the overlay posts it to a main-thread Handler
 * 200 ms after a pinch ends.
 */
package modbus.tesla.scada.settings;

import java.util.TimerTask;

final class ResetScaleTask extends TimerTask {

	final MapGestureOverlay overlay;

	ResetScaleTask(MapGestureOverlay ol) {
		overlay = ol;
	}
	
	@Override
	public final void run() {
		overlay.scaling = false;
		
	}

}
