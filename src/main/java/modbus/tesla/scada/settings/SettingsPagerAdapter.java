/*
 * Pager adapter with two pages: position 0 creates a MultiTrendSettings fragment and position 1 a
 * MultiTagSettings fragment, each made new when the pager asks for it.
 */
package modbus.tesla.scada.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class SettingsPagerAdapter extends FragmentPagerAdapter {

    final MultiTagSettingsTab settingsTab;

    public SettingsPagerAdapter(MultiTagSettingsTab multitagsetts, FragmentManager fragmentmanager) {
        super(fragmentmanager);
        settingsTab = multitagsetts;
    }

    // Fragment shown on the page at the given position
    @Override
    public final Fragment getItem(int position) {
        if (position == 0) {
            return new MultiTrendSettings();
        }
        if (position == 1) {
            return new MultiTagSettings();
        }
        // Positions beyond the two counted pages return null.
        return null;
    }



    // Number of pages
    @Override
    public final int getCount() {
        return 2;
    }

}
