/*
 * Shows a two-tab screen, object and tags, in a ViewPager whose pages come from
 * ReportScriptTabPagerAdapter. It keeps the swiped page and the selected action bar tab in step: a
 * swipe selects the matching tab, and selecting a tab moves the pager. Choosing the tags tab also
 * refreshes MultiTagSettings.
 */
package modbus.tesla.scada.settings.scripts;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import modbus.tesla.scada.R;
import modbus.tesla.scada.settings.MultiTagSettings;

public class ReportScriptTabSettings extends ActionBarActivity implements ViewPager.OnPageChangeListener, ActionBar.TabListener {

    ViewPager pager;
    ActionBar actionBar;

    @Override
    public final void onPageSelected(int position) {
        Log.d("ReportScriptSettings", "onPageSelected, position = " + position);
        // Selecting the tab calls onTabSelected, which sets the pager to the page it is already
        // showing.
        actionBar.setSelectedNavigationItem(position);
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        pager.setCurrentItem(tab.getPosition());
        // Index 1 is the tags tab, the second one added in onCreate.
        if (tab.getPosition() == 1) {
            MultiTagSettings.refreshAdapter();
        }

    }

    @Override
    public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        // Colour 0 is fully transparent, so the bar has no background fill.
        actionBar.setBackgroundDrawable(new ColorDrawable(0));
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);                                                        // tab navigation

        pager = (ViewPager) findViewById(R.id.pager);
        ReportScriptTabPagerAdapter adapter = new ReportScriptTabPagerAdapter(this, getSupportFragmentManager());
        // The pager and its adapter are set before the tabs are added, because adding the first
        // tab selects it and calls onTabSelected, which uses pager.
        pager.setAdapter(adapter);

        actionBar.addTab(actionBar.newTab().setText(getString(R.string.tab_object)).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.tab_tags)).setTabListener(this));
        actionBar.setTitle(R.string.save_report_title);

        Toast.makeText(this, getString(R.string.savescript_report_message), Toast.LENGTH_LONG).show();
        pager.setOnPageChangeListener(this);

    }

}
