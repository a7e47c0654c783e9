/*
 * Shows the project's screens as pages of a pager and keeps their element views refreshed on a
 * timer. onCreate fixes the orientation, fills the action bar's drop-down with screen names,
 * builds the pager around an adapter that records its widgets per page in a shared concurrent map,
 * loads the elements of every screen into displayItems, and only then starts a Timer running
 * ScreenRefreshTask. The pager, the drop-down and jump buttons all steer the current page and keep
 * each other in step. onDestroy releases every widget and stops the timer, and the back key asks
 * for confirmation before leaving.
 */
package modbus.tesla.scada;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import modbus.tesla.util.UiEffects;
import modbus.tesla.view.JumpButtonObjectView;
import modbus.tesla.view.ObjectView;
import modbus.tesla.scada.view.ElementView;
import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.provider.ScreenHelper;

public class DisplayScreens extends ActionBarActivity implements ViewPager.OnPageChangeListener, ActionBar.OnNavigationListener, View.OnClickListener
{
 private final String logTag = "DisplayScreens:";
 /**
  * Page index to a CopyOnWriteArrayList of ObjectView, as onDestroy reads it; handed to
  * DisplayScreensAdapter in onCreate, which fills it as pages are built.
  */
 Map widgetsByPage;
 /**
  * ElementView instances for every object of every screen, filled once by loadDisplayItems and
  * walked on each refresh.
  */
 List displayItems;
 CustomViewPager viewPager;
 /**
  * Set when the events activity is launched from the menu and cleared again in onResume.
  */
 boolean eventsOpened;
 Runnable uiUpdater = new ScreenRefreshRunnable(this);
 Timer refreshTimer;
 public static boolean autoRotate = false;

 // Posts the screen update and refreshes the items that update themselves
 static void refreshDisplayItems(DisplayScreens screens)
 {
  screens.runOnUiThread(screens.uiUpdater);
  // This loop runs on the calling thread, not the UI thread; items whose dirty flag is not set are
  // left out.
  for (ElementView object : (List<ElementView>) screens.displayItems)
  {
   if (object.dirty)
   {
    object.update();
   }
  }
 }

 /**
  * Walks every screen row, then every object row of that screen; each element registers its tags
  * and gets one update before being added. displayItems must already exist. An empty cursor is
  * already after last once moved to first, so it adds nothing.
  */
 private void loadDisplayItems()
 {
  Cursor displaycursor = ScreenHelper.getAllScript(this);
  displaycursor.moveToFirst();
  while (!displaycursor.isAfterLast())
  {
   long scrid = displaycursor.getLong(displaycursor.getColumnIndex("_id"));
   Cursor objectcursor = ObjectHelper.getCursorByScreenId(this, scrid);
   objectcursor.moveToFirst();
   while (!objectcursor.isAfterLast())
   {
    ElementView object = ElementView.createElement(this, objectcursor);
    object.registerTags();
    object.update();
    displayItems.add(object);
    objectcursor.moveToNext();
   }
   // Each screen's object cursor is closed before moving to the next screen, so only one is open
   // at a time.
   objectcursor.close();
   displaycursor.moveToNext();
  }
  displaycursor.close();
 }


 @Override
 public void onPageSelected(int position)
 {
  Log.d("TeslaModbusSCADA", logTag + " Selected= " + position);
  // Mirrors a swipe into the drop-down; onNavigationItemSelected mirrors a drop-down pick back
  // into the pager.
  getSupportActionBar().setSelectedNavigationItem(position);
 }

 @Override
 public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
 {
 }

 @Override
 public void onPageScrollStateChanged(int state)
 {
 }

 @Override
 public boolean onNavigationItemSelected(int tabIndex, long itemId)
 {
  viewPager.setCurrentItem(tabIndex);
  return false;
 }

 public CustomViewPager getViewPager()
 {
  return viewPager;
 }

 @Override
 public void onClick(View view)
 {
  // The clicked view's tag must be a JumpButtonObjectView; its display number is used directly as
  // the pager page index.
  JumpButtonObjectView jumpButton = (JumpButtonObjectView) view.getTag();
  int display = jumpButton.getDisplay();
  viewPager.setCurrentItem(display);
  UiEffects.playButtonSharp();
 }

 @Override
 public void onConfigurationChanged(Configuration newConfig)
 {
  super.onConfigurationChanged(newConfig);
 }

 @Override
 public void onCreate(Bundle savedInstanceState)
 {
  Log.v("TeslaModbusSCADA", logTag + "onCreate");
  super.onCreate(savedInstanceState);

  // Orientation setting 0 means portrait; any other value gives landscape.
  if (ProjectSettings.getOrientation() == 0)
   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  else
   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

  Cursor displays = ScreenHelper.getAllGeneral(this);
  // Names are kept in cursor order; a name's position is passed straight to setCurrentItem, so
  // each name points at the page with the same index.
  ArrayList names = new ArrayList();
  displays.moveToFirst();
  while (!displays.isAfterLast())
  {
   names.add(displays.getString(displays.getColumnIndex("name")));
   displays.moveToNext();
  }
  displays.close();
  ArrayAdapter directory = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names);

  ActionBar actionBar = getSupportActionBar();
  // Colour 0 is fully transparent, so the bar shows no background.
  actionBar.setBackgroundDrawable(new ColorDrawable(0));
  actionBar.setDisplayShowTitleEnabled(false);
  actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
  actionBar.setListNavigationCallbacks(directory, this);
  if (AppPreferences.isHideActionBar()) actionBar.hide();

  // Created before the adapter, which is given the same map instance.
  widgetsByPage = new ConcurrentHashMap();
  DisplayScreensAdapter adapter = new DisplayScreensAdapter(this.getContentResolver(), widgetsByPage, this);

  viewPager = new CustomViewPager(this);
  viewPager.setAdapter(adapter);
  viewPager.setOnPageChangeListener(this);
  viewPager.setCurrentItem(ProjectSettings.getStartScreen());
  viewPager.setOffscreenPageLimit(ProjectSettings.getScalePercent());
  setContentView(viewPager);

  // Created and filled before the timer starts, since each refresh iterates this list.
  displayItems = new ArrayList();
  loadDisplayItems();
  refreshTimer = new Timer();
  // First run is immediate (delay 0), then repeats every getTimeInterval() milliseconds.
  refreshTimer.schedule(new ScreenRefreshTask(this), 0, ProjectSettings.getTimeInterval());
 }

 @Override
 public void onDestroy()
 {
  super.onDestroy();
  Log.v("TeslaModbusSCADA", logTag + "onDestroy()");

  // Each widget drops its tag registrations and is released before the map is emptied.
  for (Integer key : ((Map<Integer, CopyOnWriteArrayList<ObjectView>>) widgetsByPage).keySet())
  {
   for (ObjectView widget : (CopyOnWriteArrayList<ObjectView>) widgetsByPage.get(key))
   {
    widget.deregisterTags();
    widget.release();
   }
  }
  widgetsByPage.clear();
  displayItems.clear();
  // Stops any further scheduled runs of the refresh task.
  refreshTimer.cancel();
  viewPager.destroyDrawingCache();
  viewPager = null;
  System.gc();
 }

 @Override
 public boolean onKeyDown(final int keyCode, KeyEvent event)
 {
  boolean rc = false;
  // The back key is consumed (returns true) and only opens a confirm dialog; leaving happens
  // through ExitConfirmListener on OK.
  if (keyCode == KeyEvent.KEYCODE_BACK)
  {
   Log.v("TeslaModbusSCADA", logTag + "Disconnect");
   AlertDialog.Builder builder = new AlertDialog.Builder(this);
   builder.setTitle(R.string.stop_display_title);
   builder.setMessage(R.string.quit_message);
   DialogInterface.OnClickListener okListener = new ExitConfirmListener(this);
   builder.setPositiveButton(R.string.okbtn, okListener);
   DialogInterface.OnClickListener cancelListener = new DismissDialogListener3(this);
   builder.setNegativeButton(R.string.cancelbtn, cancelListener);
   builder.show();
   rc = true;
  }
  else
  {
   rc = super.onKeyDown(keyCode, event);
  }
  return rc;
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item)
 {
  UiEffects.playButtonPress();
  Intent intent;
  switch (item.getItemId())
  {
  // Item 0 is the events entry added in onPrepareOptionsMenu.
  case 0:
   intent = new Intent(this, EventTab.class);
   startActivity(intent);
   eventsOpened = true;
   break;
  // Item 1 toggles the action bar and saves the new state, which onCreate reads to hide the bar on
  // the next start.
  case 1:
   if (getSupportActionBar().isShowing())
   {
    getSupportActionBar().hide();
   }
   else
   {
    getSupportActionBar().show();
   }
   AppPreferences.setHideActionBar(!getSupportActionBar().isShowing());
   break;
  }
  return false;
 }

 @Override
 protected void onPause()
 {
  super.onPause();
  Log.v("TeslaModbusSCADA", logTag + "onPause()");
 }

 @Override
 public boolean onPrepareOptionsMenu(Menu menu)
 {
  // The menu is rebuilt before each display so the show/hide label matches the bar's current
  // visibility.
  menu.clear();
  MenuItem event = menu.add(0, 0, 0, R.string.events_title).setIcon(R.drawable.list);
  MenuItemCompat.setShowAsAction(event, 5/*MenuItem.SHOW_AS_ACTION_IF_ROOM + MenuItem.SHOW_AS_ACTION_WITH_TEXT*/);
  // While the bar is hidden a second events entry with the same id 0 is added, so it goes through
  // the same case in onOptionsItemSelected.
  if (!getSupportActionBar().isShowing()) menu.add(0, 0, 0, R.string.events_title).setIcon(R.drawable.list);

  menu.add(1, 1, 1, (getSupportActionBar().isShowing() ? getString(R.string.menu_hide) : getString(R.string.menu_show))).setIcon(R.drawable.fileclose);
  return super.onCreateOptionsMenu(menu);
 }

 @Override
 protected void onResume()
 {
  super.onResume();
  eventsOpened = false;
  Log.v("TeslaModbusSCADA", logTag + "onResume()");
 }
}
