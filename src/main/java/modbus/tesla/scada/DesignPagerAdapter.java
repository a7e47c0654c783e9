/*
 * Supplies the three pages of the design view pager, creating a new fragment for each page index:
 * screens, event adding and the script list.
 */
package modbus.tesla.scada;

import android.support.v4.app.Fragment;

import modbus.tesla.scada.settings.AddEvent;

final class DesignPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	final Design design;

	public final Fragment getItem(int i) {
		if (i == 0)
			return new ScreensActivity();
		if (i == 1)
			return new AddEvent();
		if (i == 2)
			return new ScriptListFragment();
		else
			return null;
	}

	public final int getCount() {
		// Must match the indices getItem handles, which builds fragments only for 0 through 2.
		return 3;
	}

	public DesignPagerAdapter(Design design1, android.support.v4.app.FragmentManager u1) {
		super(u1);
		design = design1;
	}
}
