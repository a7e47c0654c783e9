package modbus.tesla.scada;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

public class TagProvider extends ActionBarActivity implements android.support.v4.view.bn, android.support.v7.app.d {
    ViewPager viewPager;
    android.support.v4.view.aj pagerAdapter;
    ActionBar actionBar;
    /**
     * Two tabs unless the launch intent says otherwise.
     */
    int pageCount = 2;

    // Called when the pager switches to another page.
    @Override
    public final void a(int position) {
	Log.d("TagProvider", "onPageSelected, position = " + position);
	actionBar.a(position);
    }

    // Called when an action bar tab is selected.
    @Override
    public final void a(android.support.v7.app.c tab) {
	viewPager.a(tab.a());
	int position = tab.a();
	// Positions 0 and 1 follow the order in which the tabs are added in onCreate.
	if (position == 0) {
	  actionBar.b(R.string.servers_title);
	}
	if (position == 1) {
	  actionBar.b(R.string.udt_title);
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.design);

	actionBar = getSupportActionBar();
	actionBar.b();
	actionBar.a(new ColorDrawable(0));
	actionBar.c(actionBar.NAVIGATION_MODE_TABS);
	
	Bundle extras = getIntent().getExtras();
	if (extras != null) {
	  // getInt returns 0 when the key is missing, and 0 is then treated as the default of 2.
	  pageCount = extras.getInt("pagecount");
	}
	if (pageCount == 0) {
	  pageCount = 2;
	}

	viewPager = (ViewPager) findViewById(R.id.pager);
	pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
	viewPager.a(pagerAdapter);
	
	actionBar.a(actionBar.f().a(getString(R.string.servers_title)).a(this));
	// A pagecount of 1 shows only the servers tab. Any value above 1 still gives two tabs.
	if (pageCount > 1) {
	  actionBar.a(actionBar.f().a(getString(R.string.udt_title)).a(this));
	}

	viewPager.a(this);
    }

}
