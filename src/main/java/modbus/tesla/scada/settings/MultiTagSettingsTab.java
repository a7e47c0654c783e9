package modbus.tesla.scada.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.bn;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import modbus.tesla.scada.R;

public class MultiTagSettingsTab extends ActionBarActivity implements
		bn, android.support.v7.app.d {

	ViewPager pager;
	ActionBar actionBar;

	// Keeps the selected tab in step with the shown page.
	@Override
	public final void a(int position) {
		Log.d(MultiTagSettings.class.getSimpleName(), "onPageSelected"
				+ ", position = " + position);
		actionBar.a(position);
	}

	// Shows the page of the chosen tab; the tag page gets its list refreshed.
	@Override
	public final void a(android.support.v7.app.c tab) {
		pager.a(tab.a());
		// Tab 1 is the tags page. Refreshing picks up tags added or removed by the plot-count
		// spinner on the object page.
		if (tab.a() == 1)
			MultiTagSettings.refreshAdapter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.design);

		actionBar = f();
		actionBar.b();

		actionBar.a(new ColorDrawable(0));
		actionBar.c(2);

		pager = (ViewPager) findViewById(R.id.pager);
		SettingsPagerAdapter adapter = new SettingsPagerAdapter(this,
				e());
		pager.a(adapter);

		// Tabs are added in pager page order, because a tab position and a page index are used
		// interchangeably.
		actionBar.a(actionBar.f().a(getString(R.string.tab_object))
				.a(this));
		actionBar.a(actionBar.f().a(getString(R.string.tab_tags))
				.a(this));

		actionBar.b(R.string.multitrend_settings_title);

		pager.a(this);
	}
}
