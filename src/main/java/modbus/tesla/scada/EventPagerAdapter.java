/*
 * Supplies the three event tabs as fragments, created fresh for each index: the event log, the
 * event list and the event map.
 */
package modbus.tesla.scada;

import android.support.v4.app.Fragment;

final class EventPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	final EventTab tab;

	public final Fragment getItem(int i) {
		if (i == 0)
			return new EventLog();
		if (i == 1)
			return new EventList();
		if (i == 2)
			return new EventMap();
		else
			return null;
	}

	public final int getCount() {
		return 3;
	}

	public EventPagerAdapter(EventTab eventtab, android.support.v4.app.FragmentManager u1) {
		super(u1);
		tab = eventtab;
	}
}
