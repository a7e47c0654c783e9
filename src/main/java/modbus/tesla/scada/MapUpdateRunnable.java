/*
 * Runs on the UI thread to add the event markers to the map held by its MapUpdateThread.
 */
package modbus.tesla.scada;

final class MapUpdateRunnable implements Runnable {

	final MapUpdateThread thread;

	public final void run() {
		thread.map.addMarkers();
	}

	MapUpdateRunnable(MapUpdateThread mapupdatethread) {
		thread = mapupdatethread;
	}
}
