package modbus.tesla.scada.settings.scripts;

import android.support.v4.app.Fragment;
import android.support.v4.app.u;
import android.support.v4.app.z;

import modbus.tesla.scada.settings.MultiTagSettings;

/**
 * 
 * @summary Used to navigate between tabs
 *
 */
final class ReportScriptTabPagerAdapter extends z {

    final ReportScriptTabSettings settings;
	    public ReportScriptTabPagerAdapter(final ReportScriptTabSettings settings,
	            final u fm) {
	        super(fm);
	        this.settings = settings;
	    }

	    /**
	     * Tab 0 is the report settings and tab 1 is the multi-tag editor sharing its tag list.
	     * Other positions return null.
	     */
	    @Override
	    public final  Fragment a(final int position) {
	        switch (position) {
		case 0:
		    return new ReportScriptSettings();
		case 1:
			return new MultiTagSettings();
		default:
		    return null;
		}
	    }

	    /**
	     * Must match the number of cases above.
	     */
	    @Override
	    public final int b() {
		return 2;
	    }

}
