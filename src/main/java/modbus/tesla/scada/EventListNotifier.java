/*
 * Runs on the UI thread to tell the event list's adapter that its data changed, so the list
 * redraws.
 */
package modbus.tesla.scada;

final class EventListNotifier implements Runnable {

	final EventListThread thread;

	public final void run() {
		thread.events.adapter.notifyDataSetChanged();
	}

	EventListNotifier(EventListThread eventlistthread) {
		thread = eventlistthread;
	}
}
