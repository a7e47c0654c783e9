package modbus.tesla.scada;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.aj;
import android.support.v4.view.bn;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.c;
import android.support.v7.app.d;

/**
 * Holds the log, list and map pages. The tabs are added in that order, as indexes 0, 1 and 2.
 */
public class EventTab extends ActionBarActivity implements bn, d
{

 ActionBar actionBar;
 /**
  * Static so EventList can switch to the map page.
  */
 static CustomViewPager viewPager;
 aj pagerAdapter;

 @Override
 public void a(int position)
 {
  // Swiping is off on page 2, the map, so horizontal drags stay with the map.
  if (position == 2) viewPager.setSwipeEnabled(false);
  else viewPager.setSwipeEnabled(true);
  actionBar.a(position);
 }

 @Override
 public void a(c tab)
 {

  viewPager.a(tab.a());
 }

 @Override
 public void onCreate(Bundle savedInstanceState)
 {
  super.onCreate(savedInstanceState);

  setContentView(R.layout.eventtablayout);
  actionBar = f();
  actionBar.b();
  actionBar.a(new ColorDrawable(0));
  actionBar.b(R.string.events_title);
  actionBar.c(2);
  viewPager = (CustomViewPager) findViewById(R.id.pager);
  pagerAdapter = new EventPagerAdapter(this, e());
  viewPager.a(pagerAdapter);
  // Tab order must match the adapter's page order; EventList relies on index 2 being the map.
  c tab = actionBar.f().a(getString(R.string.tab_event_log));
  tab = tab.a(this);
  actionBar.a(tab);
  tab = actionBar.f().a(getString(R.string.tab_event_list));
  tab = tab.a(this);
  actionBar.a(tab);
  tab = actionBar.f().a(getString(R.string.tab_event_map));
  tab = tab.a(this);
  actionBar.a(tab);
  viewPager.a(this);
 }

}
