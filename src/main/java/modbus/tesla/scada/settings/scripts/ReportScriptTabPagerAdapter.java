/*
 * Supplies the two tabs of the report script editor: position 0 creates the report form and
 * position 1 the tag page, both of which work on the static MultiTagSettings.tags list. Any other
 * position returns null, and getCount reports 2.
 */
package modbus.tesla.scada.settings.scripts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import modbus.tesla.scada.settings.MultiTagSettings;

/**
 * 
 * @summary Used to navigate between tabs
 *
 */
final class ReportScriptTabPagerAdapter extends FragmentPagerAdapter {

    final ReportScriptTabSettings settings;
	    public ReportScriptTabPagerAdapter(final ReportScriptTabSettings settings,
	            final FragmentManager fm) {
	        super(fm);
	        this.settings = settings;
	    }

	    @Override
	    public final  Fragment getItem(final int position) {
	        switch (position) {
		case 0:
		    return new ReportScriptSettings();
		case 1:
			return new MultiTagSettings();
		default:
		    return null;
		}
	    }

	    @Override
	    public final int getCount() {
		return 2;
	    }

}
