package modbus.tesla.scada.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.u;
import android.support.v4.app.z;

final class SettingsPagerAdapter extends z {

    final MultiTagSettingsTab settingsTab;

    public SettingsPagerAdapter(MultiTagSettingsTab multitagsetts, u fragmentmanager) {
        super(fragmentmanager);
        settingsTab = multitagsetts;
    }

    // Fragment shown on the page at the given position
    @Override
    public final Fragment a(int position) {
        if (position == 0) {
            return new MultiTrendSettings();
        }
        if (position == 1) {
            return new MultiTagSettings();
        }
        return null;
    }



    // Number of pages
    @Override
    public final int b() {
        return 2;
    }

}
