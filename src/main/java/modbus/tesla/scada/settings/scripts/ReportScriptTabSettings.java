package modbus.tesla.scada.settings.scripts;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.bn;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import modbus.tesla.scada.R;
import modbus.tesla.scada.settings.MultiTagSettings;

/**
 * Hosts a pager whose two tabs are added in a fixed order in onCreate.
 */
public class ReportScriptTabSettings extends ActionBarActivity implements bn, android.support.v7.app.d {

    ViewPager pager;
    ActionBar actionBar;

    @Override
    public final void a(int position) {
        Log.d("ReportScriptSettings", "onPageSelected, position = " + position);
        actionBar.a(position);
    }

    @Override
    public final void a(android.support.v7.app.c tab) {
        pager.a(tab.a());
        // Index 1 is the tags tab, the second one added in onCreate. Reordering the tab additions
        // changes which tab triggers the refresh.
        if (tab.a() == 1) {
            MultiTagSettings.refreshAdapter();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design);

        actionBar = f();
        actionBar.b();
        actionBar.a(new ColorDrawable(0));
        actionBar.c(2);                                                        // tab navigation

        pager = (ViewPager) findViewById(R.id.pager);
        ReportScriptTabPagerAdapter adapter = new ReportScriptTabPagerAdapter(this, e());
        pager.a(adapter);

        // This order fixes the object tab at index 0 and the tags tab at index 1.
        actionBar.a(actionBar.f().a(getString(R.string.tab_object)).a(this));
        actionBar.a(actionBar.f().a(getString(R.string.tab_tags)).a(this));
        actionBar.b(R.string.save_report_title);

        Toast.makeText(this, getString(R.string.savescript_report_message), Toast.LENGTH_LONG).show();
        pager.a(this);

    }

}
