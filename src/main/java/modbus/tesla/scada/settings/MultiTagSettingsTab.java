/*
 * Hosts the two settings pages, the object form and the tag list, in a ViewPager with matching
 * action-bar tabs, and keeps them in step: swiping to a page selects its tab, and selecting a tab
 * shows its page. Positions are passed across directly, so the tab order must match the pager
 * adapter's page order.
 */
package modbus.tesla.scada.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import modbus.tesla.scada.R;

public class MultiTagSettingsTab extends ActionBarActivity implements
		ViewPager.OnPageChangeListener, ActionBar.TabListener {

	ViewPager pager;
	ActionBar actionBar;

	// Keeps the selected tab in step with the shown page.
	@Override
	public final void onPageSelected(int position) {
		Log.d(MultiTagSettings.class.getSimpleName(), "onPageSelected"
				+ ", position = " + position);
		actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	// Shows the page of the chosen tab; the tag page gets its list refreshed.
	@Override
	public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		pager.setCurrentItem(tab.getPosition());
		// Position 1 is the tags tab; its list is refreshed because changing the plot count on the
		// object page adds or removes tag records behind its adapter.
		if (tab.getPosition() == 1)
			MultiTagSettings.refreshAdapter();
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

		// A ColorDrawable of 0 gives a fully transparent action bar background.
		actionBar.setBackgroundDrawable(new ColorDrawable(0));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		pager = (ViewPager) findViewById(R.id.pager);
		SettingsPagerAdapter adapter = new SettingsPagerAdapter(this,
				getSupportFragmentManager());
		pager.setAdapter(adapter);

		actionBar.addTab(actionBar.newTab().setText(getString(R.string.tab_object))
				.setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(getString(R.string.tab_tags))
				.setTabListener(this));

		actionBar.setTitle(R.string.multitrend_settings_title);

		// The page listener is attached last, after both tabs exist, so onPageSelected finds a tab
		// to select.
		pager.setOnPageChangeListener(this);
	}
}
