/*
 * Redraws the dirty object views on the pager's current page. It does nothing while events are
 * open or before the pager exists.
 */
package modbus.tesla.scada;

import android.util.Log;
import android.widget.Toast;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import modbus.tesla.view.ObjectView;

final class ScreenRefreshRunnable implements Runnable {

	final DisplayScreens screens;

	public final void run() {
		if (!screens.eventsOpened && screens.viewPager != null) {
			CopyOnWriteArrayList copyonwritearraylist = (CopyOnWriteArrayList) screens.widgetsByPage.get(screens.viewPager.getCurrentItem());
			if (copyonwritearraylist != null) {
				// autoRotate stays true during the pass so ScreenRefreshTask does not start
				// another refresh. It is reset afterwards, even when an OutOfMemoryError has been
				// caught.
				DisplayScreens.autoRotate = true;
				try {
					ObjectView objectview;
					// Iterating a CopyOnWriteArrayList walks a snapshot, so widgets added or
					// cleared meanwhile cause no ConcurrentModificationException.
					for (Iterator iterator = copyonwritearraylist.iterator(); iterator.hasNext(); ) {
						objectview = (ObjectView) iterator.next();
						if (objectview.dirty) {
							objectview.updateView();
						}
					}
				} catch (OutOfMemoryError outofmemoryerror) {
					Log.e("TeslaModbusSCADA", "DisplayScreens:" + outofmemoryerror.getMessage());
					Toast.makeText(screens, outofmemoryerror.getMessage(), Toast.LENGTH_LONG).show();
				}

				DisplayScreens.autoRotate = false;
			}
		}
	}

	ScreenRefreshRunnable(DisplayScreens displayscreens) {
		screens = displayscreens;
	}
}
