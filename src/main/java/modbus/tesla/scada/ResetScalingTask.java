/*
 * Timer task that clears the overlay's scaling flag, letting normal map touches through again.
 */
package modbus.tesla.scada;

import java.util.TimerTask;

final class ResetScalingTask extends TimerTask {

	final EventOverlay overlay;

	public final void run() {
		overlay.scaling = false;
	}

	ResetScalingTask(EventOverlay eventoverlay) {
		overlay = eventoverlay;
	}
}
