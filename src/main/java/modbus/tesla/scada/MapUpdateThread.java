package modbus.tesla.scada;

final class MapUpdateThread extends Thread {

	final EventMap map;

	public final void run() {
		// Skips the update when getActivity() returns null; otherwise the markers are added on the
		// UI thread.
		android.app.Activity activity = map.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new MapUpdateRunnable(this));
		}
	}

	private MapUpdateThread(EventMap eventmap) {
		map = eventmap;
	}

	MapUpdateThread(EventMap eventmap, byte byte0) {
		this(eventmap);
	}
}
