/*
 * Hosts the events screens as three action bar tabs (log, list, map) over a CustomViewPager,
 * keeping tab and page selection in step both ways. The pager is static so EventList can switch
 * pages from outside, and swiping is turned off while the map page is shown.
 */
package modbus.tesla.scada;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

public class EventTab extends ActionBarActivity implements ViewPager.OnPageChangeListener, ActionBar.TabListener
{

 ActionBar actionBar;
 static CustomViewPager viewPager;
 PagerAdapter pagerAdapter;

 @Override
 public void onPageSelected(int position)
 {
  // Page 2 is the map tab; swiping is re-enabled on every other page.
  if (position == 2) viewPager.setSwipeEnabled(false);
  else viewPager.setSwipeEnabled(true);
  actionBar.setSelectedNavigationItem(position);
 }

 @Override
 public void onPageScrolled(int position, float offset, int offsetPixels)
 {
 }

 @Override
 public void onPageScrollStateChanged(int state)
 {
 }

 @Override
 public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
 {

  viewPager.setCurrentItem(tab.getPosition());
 }

 @Override
 public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
 {
 }

 @Override
 public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
 {
 }

 @Override
 public void onCreate(Bundle savedInstanceState)
 {
  super.onCreate(savedInstanceState);

  setContentView(R.layout.eventtablayout);
  actionBar = getSupportActionBar();
  actionBar.setDisplayShowHomeEnabled(false);
  actionBar.setBackgroundDrawable(new ColorDrawable(0));
  actionBar.setTitle(R.string.events_title);
  // 2 is ActionBar.NAVIGATION_MODE_TABS.
  actionBar.setNavigationMode(2);
  viewPager = (CustomViewPager) findViewById(R.id.pager);
  pagerAdapter = new EventPagerAdapter(this, getSupportFragmentManager());
  viewPager.setAdapter(pagerAdapter);
  // Tab positions are passed straight to the pager, so this order (log 0, list 1, map 2) is also
  // the page order onPageSelected and EventList rely on.
  ActionBar.Tab tab = actionBar.newTab().setText(getString(R.string.tab_event_log));
  tab = tab.setTabListener(this);
  actionBar.addTab(tab);
  tab = actionBar.newTab().setText(getString(R.string.tab_event_list));
  tab = tab.setTabListener(this);
  actionBar.addTab(tab);
  tab = actionBar.newTab().setText(getString(R.string.tab_event_map));
  tab = tab.setTabListener(this);
  actionBar.addTab(tab);
  // Registered after all tabs exist, because onPageSelected selects a tab by position.
  viewPager.setOnPageChangeListener(this);
 }

}
