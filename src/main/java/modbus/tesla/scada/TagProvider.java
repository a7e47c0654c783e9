/*
 * Shows a tabbed action bar above a ViewPager and keeps the two in step: picking a tab moves the
 * pager and sets the title, and swiping the pager selects the matching tab. The number of tabs
 * comes from the pagecount extra and defaults to two.
 */
package modbus.tesla.scada;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

public class TagProvider extends ActionBarActivity implements ViewPager.OnPageChangeListener, ActionBar.TabListener {
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    ActionBar actionBar;
    /**
     * Any value above 1 adds the second tab, so 3 still gives only two tabs.
     */
    int pageCount = 2;

    // Called when the pager switches to another page.
    @Override
    public final void onPageSelected(int position) {
	Log.d("TagProvider", "onPageSelected, position = " + position);
	// Selecting the tab calls onTabSelected, which sets the pager to this same position and
	// updates the title.
	actionBar.setSelectedNavigationItem(position);
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    // Called when an action bar tab is selected.
    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	viewPager.setCurrentItem(tab.getPosition());
	int position = tab.getPosition();
	// Titles exist only for positions 0 and 1; any other position leaves the title as it was.
	if (position == 0) {
	  actionBar.setTitle(R.string.servers_title);
	}
	if (position == 1) {
	  actionBar.setTitle(R.string.udt_title);
	}
    }

    @Override
    public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.design);

	actionBar = getSupportActionBar();
	actionBar.setDisplayShowHomeEnabled(false);
	// Color 0 is fully transparent, so the bar has no background color of its own.
	actionBar.setBackgroundDrawable(new ColorDrawable(0));
	actionBar.setNavigationMode(actionBar.NAVIGATION_MODE_TABS);
	
	Bundle extras = getIntent().getExtras();
	if (extras != null) {
	  // getInt gives 0 when the key is missing, and the check below turns that into the default of
	  // 2 as well.
	  pageCount = extras.getInt("pagecount");
	}
	if (pageCount == 0) {
	  pageCount = 2;
	}

	viewPager = (ViewPager) findViewById(R.id.pager);
	pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
	viewPager.setAdapter(pagerAdapter);
	
	actionBar.addTab(actionBar.newTab().setText(getString(R.string.servers_title)).setTabListener(this));
	if (pageCount > 1) {
	  actionBar.addTab(actionBar.newTab().setText(getString(R.string.udt_title)).setTabListener(this));
	}

	// Registered after the tabs are added, so onPageSelected finds them in place.
	viewPager.setOnPageChangeListener(this);
    }

}
