/*
 * Timer task that calls refreshDisplayItems unless autoRotate shows that a page build or refresh
 * pass is already under way.
 */
package modbus.tesla.scada;

import java.util.TimerTask;

final class ScreenRefreshTask extends TimerTask {

	final DisplayScreens screens;

	public final void run() {
		if (!DisplayScreens.autoRotate) {
			DisplayScreens.refreshDisplayItems(screens);
		}
	}

	ScreenRefreshTask(DisplayScreens displayscreens) {
		screens = displayscreens;
	}
}
