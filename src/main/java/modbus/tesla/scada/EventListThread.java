/*
 * Background thread whose only job is posting an EventListNotifier onto the activity's UI thread,
 * where adapters must be notified.
 */
package modbus.tesla.scada;

final class EventListThread extends Thread {

	final EventList events;

	public final void run() {
		events.getActivity().runOnUiThread(new EventListNotifier(this));
	}

	private EventListThread(EventList eventlist) {
		events = eventlist;
	}

	EventListThread(EventList eventlist, byte byte0) {
		this(eventlist);
	}
}
