/*
 * Screen with three action-bar tabs, pages, events and script, kept in step with a ViewPager whose
 * pages come from DesignPagerAdapter. Selecting a tab moves the pager and sets the bar title.
 * Swiping the pager selects the matching tab, so the title follows swipes as well. Tab positions
 * 0-2 must stay in the same order as the pager's pages and the title switch.
 */
package modbus.tesla.scada;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

public class Design extends ActionBarActivity implements ViewPager.OnPageChangeListener, ActionBar.TabListener {
	ViewPager pager;
	ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.design);

		actionBar=getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		
		// Color 0 is fully transparent in ARGB, so the bar has no background fill of its own.
		actionBar.setBackgroundDrawable(new ColorDrawable(0));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// The pager gets its adapter before any tab is added, so onTabSelected always finds a
		// pager to move.
		pager=(ViewPager)findViewById(R.id.pager);
		DesignPagerAdapter mAdapter=new DesignPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(mAdapter);

		// Tabs are added in position order 0, 1, 2, the same positions that onTabSelected maps to
		// titles and pager pages.
		ActionBar.Tab actionTab=actionBar.newTab();
		actionTab.setText(getString(R.string.pages_title));
		actionTab.setTabListener(this);
		actionBar.addTab(actionTab);

		actionTab=actionBar.newTab();
		actionTab.setText(getString(R.string.events_title));
		actionTab.setTabListener(this);
		actionBar.addTab(actionTab);
		
		actionTab=actionBar.newTab();
		actionTab.setText(getString(R.string.script_title));
		actionTab.setTabListener(this);
		actionBar.addTab(actionTab);
		
		// Set after the tabs exist, since onPageSelected selects a tab by page position.
		pager.setOnPageChangeListener(this);
	}
	
	@Override
	public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		pager.setCurrentItem(tab.getPosition());
		// The title follows the tab. A position outside 0-2 leaves the title unchanged.
		switch(tab.getPosition()) {
			case 0: actionBar.setTitle(R.string.pages_title); break;
			case 1: actionBar.setTitle(R.string.events_title); break;
			case 2: actionBar.setTitle(R.string.script_title); break;
		}
	}

	@Override
	public final void onPageSelected(int tab) {
		Log.d("Design", "onPageSelected, position = " + tab);
		// Selecting the tab sends control back through onTabSelected, which is how swipes update
		// the title too.
		actionBar.setSelectedNavigationItem(tab);
	}

	/**
	 * The remaining listener methods are required by the interfaces, and their empty bodies leave
	 * these events unhandled.
	 */
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	public void onPageScrolled(int position, float offset, int offsetPixels) {}
	public void onPageScrollStateChanged(int state) {}
}
