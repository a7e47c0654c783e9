package modbus.tesla.scada;

import android.content.ContentResolver;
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

/**
 * One zoomable page per screen row of the cursor. Each page's widget list is stored in items under
 * its position, so destroyItem can release it later.
 */
public final class DisplayScreensAdapter extends PagerAdapter {

	String logTag;
	DisplayScreens screens;
	ContentResolver resolver;
	Map items;
	Cursor cursor;

	public final boolean isViewFromObject(View view, Object obj) {
		return view.equals(obj);
	}

	private void populateLayout(ZoomableRelativeLayout zoomablerelativelayout, int i, CopyOnWriteArrayList copyonwritearraylist) {
		String as[] = new String[1];
		as[0] = Long.toString(cursor.getLong(cursor.getColumnIndex("_id")));
		Object obj;
		ObjectView objectview;
		float f;
		float f1;
		// Scale factors from portrait to landscape size. The two axes swap when the orientation is
		// not 0.
		if (ProjectSettings.getOrientation() == 0) {
			f = ProjectSettings.getLandscapeWidth() / ProjectSettings.getPortraitWidth();
			f1 = ProjectSettings.getLandscapeHeight() / ProjectSettings.getPortraitHeight();
		} else {
			f1 = ProjectSettings.getLandscapeWidth() / ProjectSettings.getPortraitWidth();
			f = ProjectSettings.getLandscapeHeight() / ProjectSettings.getPortraitHeight();
		}
		// Objects are added in ascending id order, so later objects are drawn on top of earlier
		// ones.
		obj = resolver.query(ObjectColumns.CONTENT_URI, null, "screenid=?", as, "_id ASC");
		try {
			for (((Cursor) (obj)).moveToFirst(); !((Cursor) (obj)).isAfterLast(); ((Cursor) (obj)).moveToNext()) {
				objectview = ObjectView.fromCursor(((Cursor) (obj)), screens);
				if (objectview != null) {
					// Layout, tag registration and functions are all set before the first
					// updateView. The view joins the list before it is attached to the layout.
					objectview.applyLayout(((Cursor) (obj)), f, f1);
					objectview.registerTags();
					objectview.setFunctions();
					objectview.updateView();
					copyonwritearraylist.add(objectview);
					View view = objectview.getView();
					// Only jump buttons get a click listener. The ObjectView is stored as the
					// view's tag so the handler can reach it.
					if (objectview.getClass() == modbus.tesla.view.JumpButtonObjectView.class) {
						view.setTag(objectview);
						view.setOnClickListener(screens);
					}
					zoomablerelativelayout.addView(view);
				}
			}

		} catch (OutOfMemoryError outofmemoryerror) {
			// On OutOfMemoryError the page keeps the objects loaded so far and shows a toast.
			Log.e("TeslaModbusSCADA", logTag + outofmemoryerror.getMessage());
			Toast.makeText(screens, outofmemoryerror.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			((Cursor) (obj)).close();
		}
		// An entry already stored for this position is not replaced.
		if (!items.containsKey(i)) {
			items.put(i, copyonwritearraylist);
		}
		zoomablerelativelayout.setListeners(copyonwritearraylist);
	}

	public final Object instantiateItem(View view, int i) {
		Object obj;
		Log.d("TeslaModbusSCADA", (new StringBuilder(String.valueOf(logTag))).append("instantiateItem position=").append(i).toString());
		// Both flags stay set while the page is built, and ScreenRefreshTask skips its work during
		// that time.
		DisplayScreens.autoRotate = true;
		modbus.tesla.client.TagManager.initialized = true;
		obj = ((LayoutInflater) screens.getSystemService("layout_inflater")).inflate(R.layout.zoomscreen, null);
		ZoomableRelativeLayout zoomablerelativelayout;
		zoomablerelativelayout = (ZoomableRelativeLayout) ((View) (obj)).findViewById(R.id.layout);
		zoomablerelativelayout.setViewPager(screens.getViewPager());
		// Cursor row i is the screen shown on page i.
		cursor.moveToPosition(i);
		zoomablerelativelayout.setBackgroundColor(modbus.tesla.util.ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("backgroundcolor"))));
		String s = cursor.getString(cursor.getColumnIndex("backgroundimage"));
		// An empty name means the page has no background image.
		if (!s.equals("")) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			screens.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int j = displaymetrics.widthPixels;
			int k = displaymetrics.heightPixels;
			// The image is requested at the full display size in pixels.
			Bitmap bitmap = FileUtils.loadScaledBitmap(screens, (new StringBuilder(String.valueOf(StoragePaths.picturesDir))).append(s).toString(), j, k);
			// setBackground exists only from API 16; older versions use setBackgroundDrawable.
			if (StoragePaths.sdkVersion < 16) {
				zoomablerelativelayout.setBackgroundDrawable(new BitmapDrawable(screens.getResources(), bitmap));
			} else {
				zoomablerelativelayout.setBackground(new BitmapDrawable(screens.getResources(), bitmap));
			}
		}
		populateLayout(zoomablerelativelayout, i, new CopyOnWriteArrayList());
		DisplayScreens.autoRotate = false;
		modbus.tesla.client.TagManager.initialized = false;
		((ViewPager) view).addView(((View) (obj)), 0);
		return obj;
	}

	public final void destroyItem(View view, int i, Object obj) {
		Log.d("TeslaModbusSCADA", (new StringBuilder(String.valueOf(logTag))).append("destroyItem position=").append(i).toString());
		((ViewPager) view).removeView((View) obj);
		// Each view's tags are deregistered before the view is released. Then the list is emptied
		// and its position dropped from items.
		CopyOnWriteArrayList copyonwritearraylist = (CopyOnWriteArrayList) items.get(i);
		ObjectView objectview;
		for (Iterator iterator = copyonwritearraylist.iterator(); iterator.hasNext(); objectview.release()) {
			objectview = (ObjectView) iterator.next();
			objectview.deregisterTags();
		}

		copyonwritearraylist.clear();
		items.remove(Integer.valueOf(i));
		// Requests a collection so the released page's bitmaps can be reclaimed.
		System.gc();
	}

	public DisplayScreensAdapter(ContentResolver contentresolver, Map map, DisplayScreens displayscreens) {
		logTag = "DisplayScreensAdapter:";
		items = map;
		screens = displayscreens;
		resolver = contentresolver;
		// The cursor stays open for the adapter's lifetime, and getCount follows its row count.
		cursor = ScreenHelper.getAllGeneral(screens);
		cursor.moveToFirst();
	}

	public final int getCount() {
		return cursor.getCount();
	}
}
