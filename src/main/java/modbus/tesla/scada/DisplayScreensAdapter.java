/*
 * Pages through the display screens, one page per row of the screen cursor. Each page is inflated
 * from a zoomable layout and given the screen's background color and optional image. It is then
 * filled with the object views stored for that screen. The widget lists that are built go into the
 * map passed to the constructor, keyed by page position, and destroyItem deregisters and releases
 * them when the pager drops the page. The screen cursor is opened once and is moved to a page's
 * row before that page is built.
 */
package modbus.tesla.scada;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import modbus.tesla.provider.ObjectColumns;
import modbus.tesla.provider.ScreenHelper;
import modbus.tesla.util.FileUtils;
import modbus.tesla.view.ObjectView;

public final class DisplayScreensAdapter extends PagerAdapter {

	String logTag;
	DisplayScreens screens;
	ContentResolver resolver;
	/**
	 * Maps a page position to the CopyOnWriteArrayList of ObjectViews built for that page.
	 */
	Map items;
	/**
	 * Holds every screen row. Its row count is the page count, and it sits on the row of the page
	 * built last.
	 */
	Cursor cursor;

	public final boolean isViewFromObject(View view, Object obj) {
		return view.equals(obj);
	}

	/**
	 * Builds the object views of the screen at the cursor's current row, so the cursor must
	 * already be on that row. Views are added in ascending _id order, so later objects are drawn
	 * over earlier ones.
	 */
	private void populateLayout(ZoomableRelativeLayout layout, int position, CopyOnWriteArrayList widgets) {
		String[] selectionArgs = new String[1];
		selectionArgs[0] = Long.toString(cursor.getLong(cursor.getColumnIndex("_id")));
		Cursor objects;
		ObjectView objectView;
		float scaleX;
		float scaleY;
		// These are the two ratios passed to applyLayout. Orientation 0 pairs the width ratio with
		// x and the height ratio with y; any other orientation value swaps the pairing.
		if (ProjectSettings.getOrientation() == 0) {
			scaleX = ProjectSettings.getLandscapeWidth() / ProjectSettings.getPortraitWidth();
			scaleY = ProjectSettings.getLandscapeHeight() / ProjectSettings.getPortraitHeight();
		} else {
			scaleY = ProjectSettings.getLandscapeWidth() / ProjectSettings.getPortraitWidth();
			scaleX = ProjectSettings.getLandscapeHeight() / ProjectSettings.getPortraitHeight();
		}
		objects = resolver.query(ObjectColumns.CONTENT_URI, null, "screenid=?", selectionArgs, "_id ASC");
		try {
			for (objects.moveToFirst(); !objects.isAfterLast(); objects.moveToNext()) {
				objectView = ObjectView.fromCursor(objects, screens);
				// fromCursor may return null, in which case that object row is skipped.
				if (objectView != null) {
					objectView.applyLayout(objects, scaleX, scaleY);
					objectView.registerTags();
					objectView.setFunctions();
					objectView.updateView();
					widgets.add(objectView);
					View view = objectView.getView();
					// Only jump buttons get a click listener. The view carries its ObjectView as
					// its tag, so DisplayScreens receives a view that holds the object behind it.
					if (objectView.getClass() == modbus.tesla.view.JumpButtonObjectView.class) {
						view.setTag(objectView);
						view.setOnClickListener(screens);
					}
					layout.addView(view);
				}
			}

		} catch (OutOfMemoryError error) {
			// An OutOfMemoryError ends the loop early. Views added before it stay on the page and
			// in the list, and the message is shown in a toast.
			Log.e("TeslaModbusSCADA", logTag + error.getMessage());
			Toast.makeText(screens, error.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			// Closed in every case, so each page build releases its object query cursor.
			objects.close();
		}
		// If the position already has an entry, that entry stays and the new list is passed only
		// to setListeners.
		if (!items.containsKey(position)) {
			items.put(position, widgets);
		}
		layout.setListeners(widgets);
	}

	public final Object instantiateItem(View view, int position) {
		View page;
		Log.d("TeslaModbusSCADA", logTag + "instantiateItem position=" + position);
		// Both flags stay true while the page is built. ScreenRefreshTask checks autoRotate and
		// skips its refresh in the meantime.
		DisplayScreens.autoRotate = true;
		modbus.tesla.client.TagManager.initialized = true;
		page = ((LayoutInflater) screens.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.zoomscreen, null);
		ZoomableRelativeLayout layout;
		layout = (ZoomableRelativeLayout) page.findViewById(R.id.layout);
		layout.setViewPager(screens.getViewPager());
		// Cursor row n is the screen shown on page n.
		cursor.moveToPosition(position);
		layout.setBackgroundColor(modbus.tesla.util.ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("backgroundcolor"))));
		String backgroundImage = cursor.getString(cursor.getColumnIndex("backgroundimage"));
		// An empty image name leaves only the background color. Otherwise the picture is loaded
		// from the pictures directory, scaled to the display's pixel size.
		if (!backgroundImage.equals("")) {
			DisplayMetrics metrics = new DisplayMetrics();
			screens.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			Bitmap bitmap = FileUtils.loadScaledBitmap(screens, StoragePaths.picturesDir + backgroundImage, width, height);
			// setBackground exists only from API level 16, so older devices use
			// setBackgroundDrawable.
			if (StoragePaths.sdkVersion < 16) {
				layout.setBackgroundDrawable(new BitmapDrawable(screens.getResources(), bitmap));
			} else {
				layout.setBackground(new BitmapDrawable(screens.getResources(), bitmap));
			}
		}
		populateLayout(layout, position, new CopyOnWriteArrayList());
		DisplayScreens.autoRotate = false;
		modbus.tesla.client.TagManager.initialized = false;
		((ViewPager) view).addView(page, 0);
		return page;
	}

	public final void destroyItem(View view, int position, Object page) {
		Log.d("TeslaModbusSCADA", logTag + "destroyItem position=" + position);
		((ViewPager) view).removeView((View) page);
		// Teardown mirrors populateLayout: each widget first deregisters its tags and is then
		// released, because release() runs in the loop's update step after the body.
		CopyOnWriteArrayList widgets = (CopyOnWriteArrayList) items.get(position);
		ObjectView objectView;
		for (Iterator iterator = widgets.iterator(); iterator.hasNext(); objectView.release()) {
			objectView = (ObjectView) iterator.next();
			objectView.deregisterTags();
		}

		widgets.clear();
		// Integer.valueOf matches the autoboxed key that populateLayout stored.
		items.remove(Integer.valueOf(position));
		// Requests a collection right after the page's views and widgets are dropped.
		System.gc();
	}

	public DisplayScreensAdapter(ContentResolver resolver, Map items, DisplayScreens screens) {
		logTag = "DisplayScreensAdapter:";
		this.items = items;
		this.screens = screens;
		this.resolver = resolver;
		// Opened once and kept for the adapter's life. getCount reads its row count, and
		// instantiateItem moves it row by row.
		cursor = ScreenHelper.getAllGeneral(screens);
		cursor.moveToFirst();
	}

	public final int getCount() {
		return cursor.getCount();
	}
}
