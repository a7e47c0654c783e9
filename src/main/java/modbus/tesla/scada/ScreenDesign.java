/*
 * Runs the screen editor: it loads a screen's stored objects onto a zoomable canvas, lets the user
 * select them by tapping (single selection with eight resize handles) or by dragging a rubber-band
 * rectangle (multi-selection), and applies menu actions such as edit, copy, paste, delete,
 * reorder, align, undo and redo. Each canvas view's id is the database row id of its object, so
 * every action maps a view back to its row through ObjectHelper. Most edits write to the database
 * first, record an UndoHistory state, then clear the canvas and call loadObjects to rebuild every
 * view from the stored rows. Selection state is shared through selectedId/selectedView for one
 * object and selectedViews plus the selection* bounds for a group, and updateMenu must run after
 * any change to keep the menu items' enabled states in step.
 */
package modbus.tesla.scada;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;

import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.provider.ScreenColumns;
import modbus.tesla.scada.settings.AirBlowerSettings;
import modbus.tesla.scada.settings.AnalogMeterSettings;
import modbus.tesla.scada.settings.BarSettings;
import modbus.tesla.scada.settings.BinaryImageSettings;
import modbus.tesla.scada.settings.BinaryTextSettings;
import modbus.tesla.scada.settings.BinaryWebViewSettings;
import modbus.tesla.scada.settings.ButtonSettings;
import modbus.tesla.scada.settings.CallPopupSettings;
import modbus.tesla.scada.settings.CentrifugalPumpSettings;
import modbus.tesla.scada.settings.ContourSettings;
import modbus.tesla.scada.settings.ConveyorSettings;
import modbus.tesla.scada.settings.CounterSettings;
import modbus.tesla.scada.settings.DigitalMeterSettings;
import modbus.tesla.scada.settings.EditStringSettings;
import modbus.tesla.scada.settings.EditValueSettings;
import modbus.tesla.scada.settings.FanSettings;
import modbus.tesla.scada.settings.IPCameraSettings;
import modbus.tesla.scada.settings.ImageButtonSettings;
import modbus.tesla.scada.settings.ImageSettings;
import modbus.tesla.scada.settings.IndicatorSettings;
import modbus.tesla.scada.settings.JumpButtonSettings;
import modbus.tesla.scada.settings.LightButtonSettings;
import modbus.tesla.scada.settings.LightSettings;
import modbus.tesla.scada.settings.LineSettings;
import modbus.tesla.scada.settings.MultiTagSettingsTab;
import modbus.tesla.scada.settings.PipeSettings;
import modbus.tesla.scada.settings.PumpSettings;
import modbus.tesla.scada.settings.SelectorSettings;
import modbus.tesla.scada.settings.SliderSettings;
import modbus.tesla.scada.settings.SwitchSettings;
import modbus.tesla.scada.settings.TankCylinderHorSettings;
import modbus.tesla.scada.settings.TankCylinderVertSettings;
import modbus.tesla.scada.settings.TankSettings;
import modbus.tesla.scada.settings.TextSettings;
import modbus.tesla.scada.settings.ToggleButtonSettings;
import modbus.tesla.scada.settings.Trend2Settings;
import modbus.tesla.scada.settings.ValueSettings;
import modbus.tesla.scada.settings.ValueStringSettings;
import modbus.tesla.scada.settings.ValueTextSettings;
import modbus.tesla.scada.settings.ValveSettings;
import modbus.tesla.scada.settings.VenlouversSettings;
import modbus.tesla.scada.settings.VoiceInputSettings;
import modbus.tesla.scada.settings.WarningLabelSettings;
import modbus.tesla.scada.settings.WebViewSettings;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.FileUtils;
import modbus.tesla.util.UiEffects;
import modbus.tesla.view.ObjectView;

public class ScreenDesign extends ActionBarActivity implements OnTouchListener {

	/**
	 * Row id of the screen being edited, read from the intent's "id" extra in onResume and used
	 * for every per-screen query and undo call.
	 */
	long screenId;
	int spareInt1, spareInt2;
	ImageView spareView;
	Bitmap spareBitmap;
	/**
	 * 40x40 swatches built in onCreate; handleBitmap is the image of each resize handle.
	 */
	Bitmap handleBitmap, highlightBitmap;
	int screenWidth, screenHeight;

	/**
	 * Row id of the single selected object, or -1 when none; updateMenu enables edit, back and
	 * front only when it is above -1.
	 */
	long selectedId;
	View selectedView;
	private final String tagPrefix = "PageDesign:";

	RelativeLayout canvasLayout = null;
	private Menu optionsMenu;
	/**
	 * The eight resize handles around the single selected view, indexed 0 to 7 clockwise from the
	 * middle of the right edge; each handle's view id equals its index.
	 */
	ImageView[] handles = new ImageView[8];
	/**
	 * Selection rectangle in canvas pixels, shared by showHandles, the rubber-band drag in
	 * onTouch, selectInRect and selectByIds; width and height are always set as right minus left
	 * and bottom minus top.
	 */
	int selectionLeft;
	int selectionTop;
	int selectionRight;
	int selectionBottom;
	int selectionWidth;
	int selectionHeight;

	/**
	 * selectionView draws the translucent selection rectangle; deleteView is an icon recreated by
	 * each loadObjects.
	 */
	ImageView selectionView, deleteView;
	/**
	 * Canvas position of the last ACTION_DOWN, used as the drag anchor and also passed to settings
	 * screens as "left" and "top".
	 */
	int downX;
	int downY;
	/**
	 * Number of ACTION_MOVE events since the last ACTION_DOWN; a drag counts as a rectangle
	 * selection only from the second move on, so a plain tap does not select.
	 */
	int moveCount;

	/**
	 * objectViews holds every view currently built from the database; selectedViews holds the
	 * subset picked by a rectangle or a paste.
	 */
	ArrayList objectViews = new ArrayList();
	ArrayList selectedViews = new ArrayList();
	Timer timer = null;

	/**
	 * Drops the single selection and removes the handles from the canvas, keeping the one whose id
	 * equals exceptId; passing -1 removes all eight because handle ids are 0 to 7. The null check
	 * on the first slot skips removal before showHandles has ever filled the array.
	 */
	void clearHandles(int exceptId) {
		selectedId = -1;
		updateMenu();
		selectedView = null;
		if (handles[0] != null) {
			// remove resize handles from canvas
			for (ImageView handle : handles) {
				if (handle.getId() != exceptId)
					canvasLayout.removeView(handle);
			}
		}
	}

	/**
	 * Reads the object's type id from its row and starts the matching settings activity, passing
	 * the object id, the last touch point, the screen id and the type id as extras. Several type
	 * ids share one settings class, for example 4 and 5 both open ButtonSettings and 17 and 18
	 * both open LightSettings.
	 */
	void openSettings(long id) {
		Cursor cursor = ObjectHelper.getCursorById(this, id);
		cursor.moveToFirst();
		int typeId = cursor.getInt(cursor.getColumnIndex("typeid"));
		cursor.close();

		// pick the settings screen for the object type
		Intent settingsIntent = null;
		switch (typeId) {
		case 1:
			settingsIntent = new Intent(this, TextSettings.class);
			break;
		case 2:
			settingsIntent = new Intent(this, ValueSettings.class);
			break;
		case 3:
			settingsIntent = new Intent(this, ToggleButtonSettings.class);
			break;
		case 4:
			settingsIntent = new Intent(this, ButtonSettings.class);
			break;
		case 5:
			settingsIntent = new Intent(this, ButtonSettings.class);
			break;
		case 6:
			settingsIntent = new Intent(this, EditValueSettings.class);
			break;
		case 7:
			settingsIntent = new Intent(this, BinaryTextSettings.class);
			break;
		case 8:
			settingsIntent = new Intent(this, BinaryImageSettings.class);
			break;
		case 9:
			settingsIntent = new Intent(this, ImageSettings.class);
			break;
		case 10:
			settingsIntent = new Intent(this, BarSettings.class);
			break;
		case 11:
			settingsIntent = new Intent(this, JumpButtonSettings.class);
			break;
		case 12:
			settingsIntent = new Intent(this, FanSettings.class);
			break;
		case 13:
			settingsIntent = new Intent(this, ValveSettings.class);
			break;
		case 14:
			settingsIntent = new Intent(this, TankSettings.class);
			break;
		case 15:
			settingsIntent = new Intent(this, PipeSettings.class);
			break;
		case 16:
			settingsIntent = new Intent(this, PumpSettings.class);
			break;
		case 17:
			settingsIntent = new Intent(this, LightSettings.class);
			break;
		case 18:
			settingsIntent = new Intent(this, LightSettings.class);
			break;
		case 19:
			settingsIntent = new Intent(this, AnalogMeterSettings.class);
			break;
		case 20:
			settingsIntent = new Intent(this, DigitalMeterSettings.class);
			break;
		case 22:
			settingsIntent = new Intent(this, SliderSettings.class);
			break;
		case 23:
			settingsIntent = new Intent(this, CounterSettings.class);
			break;
		case 24:
			settingsIntent = new Intent(this, SelectorSettings.class);
			break;
		case 25:
			settingsIntent = new Intent(this, CentrifugalPumpSettings.class);
			break;
		case 26:
			settingsIntent = new Intent(this, WarningLabelSettings.class);
			break;
		case 27:
			settingsIntent = new Intent(this, LightButtonSettings.class);
			break;
		case 28:
			settingsIntent = new Intent(this, IndicatorSettings.class);
			break;
		case 29:
			settingsIntent = new Intent(this, TankCylinderVertSettings.class);
			break;
		case 30:
			settingsIntent = new Intent(this, TankCylinderHorSettings.class);
			break;
		case 31:
			settingsIntent = new Intent(this, AirBlowerSettings.class);
			break;
		case 48:
			settingsIntent = new Intent(this, ConveyorSettings.class);
			break;
		case 47:
			settingsIntent = new Intent(this, VenlouversSettings.class);
			break;
		case 33:
			settingsIntent = new Intent(this, VoiceInputSettings.class);
			break;
		case 34:
			settingsIntent = new Intent(this, SwitchSettings.class);
			break;
		case 35:
			settingsIntent = new Intent(this, LineSettings.class);
			break;
		case 36:
			settingsIntent = new Intent(this, ContourSettings.class);
			break;
		case 37:
			settingsIntent = new Intent(this, Trend2Settings.class);
			break;
		case 38:
			settingsIntent = new Intent(this, CallPopupSettings.class);
			break;
		case 39:
			settingsIntent = new Intent(this, ValueTextSettings.class);
			break;
		case 40:
			settingsIntent = new Intent(this, EditStringSettings.class);
			break;
		case 41:
			settingsIntent = new Intent(this, MultiTagSettingsTab.class);
			break;
		case 42:
			settingsIntent = new Intent(this, ValueStringSettings.class);
			break;
		case 43:
			settingsIntent = new Intent(this, ImageButtonSettings.class);
			break;
		case 45:
			settingsIntent = new Intent(this, WebViewSettings.class);
			break;
		case 46:
			settingsIntent = new Intent(this, BinaryWebViewSettings.class);
			break;
		case 49:
			settingsIntent = new Intent(this, IPCameraSettings.class);
			break;
		}

		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putInt("left", downX);
		bundle.putInt("top", downY);
		bundle.putLong("screenid", getIntent().getExtras().getLong("id"));
		bundle.putInt("typeid", typeId);
		settingsIntent.putExtras(bundle);
		startActivity(settingsIntent);
	}

	/**
	 * Builds a view for one cursor row and puts it on the canvas. When ObjectView cannot build a
	 * view, the row's res1 column is set to 1 instead; queryPageObjects loads only rows with res1
	 * equal to 0, so that row is left out of later reloads.
	 */
	void addObject(Cursor cursor, boolean selectObject) {
		Log.d("TeslaModbusSCADA", tagPrefix +
				"AddObject screenid=" +
				cursor.getInt(cursor.getColumnIndex("screenid")));

		ObjectView objectView = ObjectView.fromCursor(cursor, this);
		if (objectView == null) {
			ContentValues values = ObjectHelper.getCursorValues(cursor);
			values.put("res1", 1);
			ObjectHelper.updateObject(this,
                    cursor.getInt(cursor.getColumnIndex("_id")), values);
		} else {
			// The view's touch listener handles dragging; the view is added both to the canvas and
			// to objectViews so later hit tests and selections can find it.
			objectView.applyLayout(cursor, 1, 1);
			View view = objectView.getView();
			view.setOnTouchListener(new PageDragTouchListener(this));
			canvasLayout.addView(view);
			objectViews.add(view);
			if (selectObject)
				showHandles(view);
		}
	}

	/**
	 * Selects the canvas views whose ids appear in ids and draws one rectangle around them all.
	 * Bounds start at 10000 for left and top and 0 for right and bottom, so any first view
	 * replaces them; for example views at (50,40,size 100x30) and (200,10,size 60x60) give a
	 * rectangle from (50,10) to (260,70).
	 */
	private void selectByIds(ArrayList ids) {
		//select elements whose ids are in the list
		selectedViews.clear();
		if (ids == null || ids.isEmpty())
			return;

		int left = 10000;
		int top = 10000;
		int right = 0;
		int bottom = 0;
		for (Object o : objectViews) {
			View view = (View) o;
			// View ids are ints while ids holds Long row ids, so the id is widened and boxed
			// before contains compares it.
			if (ids.contains((Long) (long) view.getId())) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				int l = params.leftMargin;
				int t = params.topMargin;
				int w = 0;
				int h = 0;

				Cursor cursor = ObjectHelper.getCursorById(this, (long) view.getId());
				if (cursor != null && cursor.moveToFirst()) {
					int typeId = cursor.getInt(cursor.getColumnIndex("typeid"));
					// images, web views and cameras use their layout size
					if (typeId == 9 ||
							typeId == 8 ||
							typeId == 45 ||
							typeId == 46 ||
							typeId == 49) {
						w = params.width;
						h = params.height;
					} else {
						// UNSPECIFIED specs let the view report its natural size without a parent
						// constraint.
						int wms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						int hms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						view.measure(wms, hms);
						w = view.getMeasuredWidth();
						h = view.getMeasuredHeight();
					}
				}
				if (cursor != null)
					cursor.close();

				int r = l + w;
				int b = t + h;
				selectedViews.add(view);
				if (left > l)
					left = l;
				if (top > t)
					top = t;
				if (right < r)
					right = r;
				if (bottom < b)
					bottom = b;
			}
		}
		// With no match the selection rectangle stays off the canvas and the earlier bounds are
		// kept.
		if (!selectedViews.isEmpty()) {
			selectionLeft = left;
			selectionTop = top;
			selectionRight = right;
			selectionBottom = bottom;
			selectionWidth = selectionRight - selectionLeft;
			selectionHeight = selectionBottom - selectionTop;
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.leftMargin = selectionLeft;
			layout.topMargin = selectionTop;

			Bitmap selectionBitmap = createSelectionBitmap(selectionWidth, selectionHeight);

			selectionView.setLayoutParams(layout);
			selectionView.setImageBitmap(selectionBitmap);
			canvasLayout.addView(selectionView);
			// The newly selected views also become the multi-object clipboard and the
			// single-object clipboard id is cleared, so the next paste copies these views'
			// objects.
			ScadaGlobals.lastScreenId = -1;
			ScadaGlobals.screenHistory = (ArrayList) selectedViews.clone();
			updateMenu();
		}
	}

	/**
	 * Draws a filled square of the given colour with a one-pixel dark grey outline; used for the
	 * resize handle and highlight images.
	 */
	private static Bitmap createSwatch(int color) {
		final int width = 40;
		final int height = 40;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		canvas.drawRect(0, 0, width, height, paint);

		paint.setColor(Color.DKGRAY);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawRect(0, 0, width, height, paint);

		return bitmap;
	}

	/**
	 * Draws the translucent grey rectangle with a dark grey border used for rubber-band and group
	 * selection. Negative sizes are made positive and zero is raised to 1 because
	 * Bitmap.createBitmap rejects a zero width or height; a 0 by 35 request gives a 1 by 35
	 * bitmap.
	 */
	static Bitmap createSelectionBitmap(int width, int height) {
		int w = Math.abs(width);
		int h = Math.abs(height);
		if (w <= 0)
			w = 1;
		if (h <= 0)
			h = 1;

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(ColorUtils.parseArgb("50,170,170,170"));
		paint.setStyle(Style.FILL);
		canvas.drawRect(0, 0, w, h, paint);

		paint.setColor(Color.DKGRAY);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawRect(0, 0, w, h, paint);

		return bitmap;
	}

	/**
	 * Asks for confirmation before deleting one view; the delete itself runs in
	 * DeleteViewClickListener if the user confirms. A null view shows nothing.
	 */
	void confirmDelete(View view) {
		if (view != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete_view_title);
			builder.setMessage(R.string.delete_view_message);
			builder.setPositiveButton(R.string.delete_view_ok, new DeleteViewClickListener(this, view));
			builder.setNegativeButton(R.string.delete_view_cancel, new CancelDeleteListener(this));
			builder.show();
		}
	}

	/**
	 * Selects one view and places eight 40x40 handles just outside its bounds. The size comes from
	 * layout params for the type ids listed and from measuring the view otherwise. For example
	 * with left 100, top 50, width 200, height 80, handle 0 sits at (300,70), handle 2 at
	 * (180,130), handle 5 at (60,10) and handle 7 at (300,10); the 20 and 40 offsets centre or
	 * push each 40-pixel handle off the edges.
	 */
	void showHandles(View view) {
		//set handles
		selectedId = view.getId();
		updateMenu();
		selectedView = view;
		// The view id is the object's row id, so the row gives the type id that decides how to
		// size the selection.
		Cursor cursor = ObjectHelper.getCursorById(this, (long) view.getId());
		cursor.moveToFirst();
		int typeId = cursor.getInt(cursor
				.getColumnIndex("typeid"));
		cursor.close();
		LayoutParams params = (LayoutParams) (view
				.getLayoutParams());
		selectionLeft = params.leftMargin;
		selectionTop = params.topMargin;
		if (typeId == 9 ||
				typeId == 8 ||
				typeId == 45 ||
				typeId == 46 ||
				typeId == 49) {
			selectionWidth = params.width; // MUST USE LAYOUT WIDTH FOR IMAGES
			selectionHeight = params.height; // MUST USE LAYOUT HEIGHT
		} else {
			int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			selectionWidth = view.getMeasuredWidth();
			selectionHeight = view.getMeasuredHeight();
		}

		selectionRight = selectionLeft + selectionWidth;
		selectionBottom = selectionTop + selectionHeight;
		for (int i = 0; i < 8; i++) {
			ImageView imageView = new ImageView(this);
			params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			switch (i) {
			case 0:
				params.leftMargin = selectionLeft + selectionWidth;
				params.topMargin = selectionTop + (selectionHeight / 2) - 20;
				break;
			case 1:
				params.leftMargin = selectionLeft + selectionWidth;
				params.topMargin = selectionTop + selectionHeight;
				break;
			case 2:
				params.leftMargin = selectionLeft + (selectionWidth / 2) - 20;
				params.topMargin = selectionTop + selectionHeight;
				break;
			case 3:
				params.leftMargin = selectionLeft - 40;
				params.topMargin = selectionTop + selectionHeight;
				break;
			case 4:
				params.leftMargin = selectionLeft - 40;
				params.topMargin = selectionTop + (selectionHeight / 2) - 20;
				break;
			case 5:
				params.leftMargin = selectionLeft - 40;
				params.topMargin = selectionTop - 40;
				break;
			case 6:
				params.leftMargin = selectionLeft + (selectionWidth / 2) - 20;
				params.topMargin = selectionTop - 40;
				break;
			case 7:
				params.leftMargin = selectionLeft + selectionWidth;
				params.topMargin = selectionTop - 40;
				break;
			}
			imageView.setLayoutParams(params);
			imageView.setImageBitmap(handleBitmap);
			// Each handle carries its target view as tag and its position index as id, which
			// ResizeTouchListener can read to know which view and which edge or corner is being
			// dragged.
			imageView.setTag(view);
			imageView.setId(i);
			imageView
					.setOnTouchListener(new ResizeTouchListener(this));
			canvasLayout.addView(imageView);
			handles[i] = imageView;
		}
	}

	/**
	 * Syncs the enabled state of the inflated menu items with the current selection and clipboard;
	 * does nothing until onPrepareOptionsMenu has stored optionsMenu. Single-object actions need
	 * selectedId above -1, group alignment needs a non-empty selectedViews, and paste needs either
	 * clipboard to hold something.
	 */
	final void updateMenu() {
		// update settings menu
		if (optionsMenu != null) {
			if (selectedId > -1)
				optionsMenu.findItem(R.id.menu_edit).setEnabled(true);
			else
				optionsMenu.findItem(R.id.menu_edit).setEnabled(false);

			if (selectedId > -1 || !selectedViews.isEmpty())
				optionsMenu.findItem(R.id.menu_copy).setEnabled(true);
			else
				optionsMenu.findItem(R.id.menu_copy).setEnabled(false);

			if (ScadaGlobals.lastScreenId > -1 || !ScadaGlobals.screenHistory.isEmpty())
				optionsMenu.findItem(R.id.menu_paste).setEnabled(true);
			else
				optionsMenu.findItem(R.id.menu_paste).setEnabled(false);

			if (selectedId > -1 || !selectedViews.isEmpty())
				optionsMenu.findItem(R.id.menu_delete).setEnabled(true);
			else
				optionsMenu.findItem(R.id.menu_delete).setEnabled(false);

			if (selectedId > -1)
				optionsMenu.findItem(R.id.menu_back).setEnabled(true);
			else
				optionsMenu.findItem(R.id.menu_back).setEnabled(false);

			if (selectedId > -1)
				optionsMenu.findItem(R.id.menu_front).setEnabled(true);
			else
				optionsMenu.findItem(R.id.menu_front).setEnabled(false);

			if (!selectedViews.isEmpty())
				optionsMenu.findItem(R.id.menu_horizontal).setEnabled(true);
			else
				optionsMenu.findItem(R.id.menu_horizontal).setEnabled(false);

			if (!selectedViews.isEmpty())
				optionsMenu.findItem(R.id.menu_vertical).setEnabled(true);
			else
				optionsMenu.findItem(R.id.menu_vertical).setEnabled(false);
		}
	}

	/**
	 * Moves every selected object to the smallest stored posy among them, lining their tops up in
	 * a row, for example posy 120, 80 and 150 all become 80. It works on the database rows, then
	 * records an undo state and rebuilds the canvas, which also drops the group selection.
	 */
	private void alignHorizontal() {
		// Starts at 10000 so the first stored posy replaces it; if all stored values are 10000 or
		// more, all objects are set to 10000.
		int y = 10000;
		for (Object o : selectedViews) {
			View view = (View) o;
			Cursor cursor = ObjectHelper.getCursorById(this, (long) view.getId());
			if (cursor.moveToFirst()) {
				ContentValues values = ObjectHelper.getCursorValues(cursor);
				int yy = values.getAsInteger("posy");
				if (y > yy)
					y = yy;
			}
			cursor.close();
		}

		for (Object o : selectedViews) {
			View view = (View) o;
			Cursor cursor = ObjectHelper.getCursorById(this, (long) view.getId());
			if (cursor.moveToFirst()) {
				ContentValues values = ObjectHelper.getCursorValues(cursor);
				values.put("posy", y);
				ObjectHelper.updateObject(this, view.getId(), values);
			}
			cursor.close();
		}

		UndoHistory.saveState(this, screenId);
		canvasLayout.removeAllViews();
		loadObjects();

		selectedViews.clear();
		updateMenu();
	}

	/**
	 * Same as alignHorizontal but on posx: every selected object takes the smallest stored x so
	 * their left edges line up in a column.
	 */
	private void alignVertical() {
		int x = 10000;
		for (Object o : selectedViews) {
			View view = (View) o;
			Cursor cursor = ObjectHelper.getCursorById(this, (long) view.getId());
			if (cursor.moveToFirst()) {
				ContentValues values = ObjectHelper.getCursorValues(cursor);
				int xx = values.getAsInteger("posx");
				if (x > xx)
					x = xx;
			}
			cursor.close();
		}

		for (Object o : selectedViews) {
			View view = (View) o;
			Cursor cursor = ObjectHelper.getCursorById(this, (long) view.getId());
			if (cursor.moveToFirst()) {
				ContentValues values = ObjectHelper.getCursorValues(cursor);
				values.put("posx", x);
				ObjectHelper.updateObject(this, view.getId(), values);
			}
			cursor.close();
		}

		UndoHistory.saveState(this, screenId);
		canvasLayout.removeAllViews();
		loadObjects();

		selectedViews.clear();
		updateMenu();
	}

	/**
	 * Returns the screen's objects whose res1 is 0, which are the rows drawn on the canvas; the
	 * row order here is also the order in which views are added and so their stacking order.
	 */
	private Cursor queryPageObjects() {
		return ObjectHelper.getCursorByScreenIdAndRes1(this, screenId, 0L);
	}

	/**
	 * Rebuilds objectViews from the database in cursor order and appends the hidden delete icon.
	 * It adds views without removing old ones, so callers clear canvasLayout first.
	 */
	final void loadObjects() {
		selectedId = -1;
		updateMenu();
		objectViews.clear();
		Cursor objectCursor = queryPageObjects();
		try {
			objectCursor.moveToFirst();
			while (!objectCursor.isAfterLast()) {
				addObject(objectCursor, false);
				objectCursor.moveToNext();
			}

		} catch (OutOfMemoryError e) {
			Log.e("TeslaModbusSCADA", tagPrefix + e.getMessage());
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			objectCursor.close();
		}

		// The delete icon is 75x75, centred horizontally at the top of the screen and hidden; it
		// is added after the objects so it is drawn above them.
		deleteView = new ImageView(this);
		deleteView.setImageResource(R.drawable.ic_menu_delete);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.width = 75;
		params.height = 75;
		params.leftMargin = screenWidth / 2 - params.width / 2;
		params.topMargin = 0;
		deleteView.setVisibility(View.INVISIBLE);
		canvasLayout.addView(deleteView, params);
	}

	/**
	 * Selects every view lying strictly inside the dragged rectangle and then shrinks the
	 * rectangle to fit them. A view touching or crossing an edge is not picked, since all four
	 * comparisons are strict.
	 */
	private void selectInRect() {

		selectedViews.clear();
		// start inverted so the bounds shrink to the selected views
		int left = selectionRight;
		int top = selectionBottom;
		int right = selectionLeft;
		int bottom = selectionTop;
		for (Object o : objectViews) {
			View view = (View) o;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			int l = params.leftMargin;
			int t = params.topMargin;
			int w = 0;
			int h = 0;

			Cursor cursor = ObjectHelper.getCursorById(this, (long) view.getId());
			if (cursor != null && cursor.moveToFirst()) {
				int typeId = cursor.getInt(cursor.getColumnIndex("typeid"));
				// images, web views and cameras use their layout size
				if (typeId == 9 ||
						typeId == 8 ||
						typeId == 45 ||
						typeId == 46 ||
						typeId == 49) {
					w = params.width;
					h = params.height;
				} else {
					int wms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					int hms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					view.measure(wms, hms);
					w = view.getMeasuredWidth();
					h = view.getMeasuredHeight();
				}
			}
			if (cursor != null)
				cursor.close();

			// For example with the drag rectangle (10,10)-(300,200), a view at (20,30) of size
			// 100x40 gives r 120 and b 70 and is selected; one at (10,30) is not, because its left
			// equals the rectangle's left.
			int r = l + w;
			int b = t + h;
			if (l > selectionLeft && t > selectionTop && r < selectionRight
					&& b < selectionBottom) {
				selectedViews.add(view);
				if (left > l)
					left = l;
				if (top > t)
					top = t;
				if (right < r)
					right = r;
				if (bottom < b)
					bottom = b;
			}
		}
		// The drag rectangle is removed in every case and only redrawn, shrunk to the selected
		// views' bounds, when at least one view was picked.
		canvasLayout.removeView(selectionView);
		if (!selectedViews.isEmpty()) {
			selectionLeft = left;
			selectionTop = top;
			selectionRight = right;
			selectionBottom = bottom;
			selectionWidth = selectionRight - selectionLeft;
			selectionHeight = selectionBottom - selectionTop;
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.leftMargin = selectionLeft;
			layout.topMargin = selectionTop;

			Bitmap selectionBitmap = createSelectionBitmap(selectionWidth, selectionHeight);
			selectionView.setLayoutParams(layout);
			selectionView.setImageBitmap(selectionBitmap);
			canvasLayout.addView(selectionView);
			updateMenu();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the action bar, records the display size, attaches the zoomable canvas with this
		// activity as its touch listener, and when extras are present applies the screen's title,
		// background colour, optional background image and the project orientation.
		Log.d("TeslaModbusSCADA", tagPrefix + "onCreate");
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		if (Build.VERSION.SDK_INT >= 14)
			getSupportActionBar().setHomeButtonEnabled(true);
		else
			getSupportActionBar().setHomeButtonEnabled(true);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		setContentView(R.layout.zoomscreen);
		canvasLayout = (ZoomableRelativeLayout) findViewById(R.id.layout);
		canvasLayout.setOnTouchListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			long id = bundle.getLong("id");
			Uri uri = ContentUris.withAppendedId(ScreenColumns.CONTENT_URI, id);
			// The screen row is read once for its name, background colour and background image
			// file name.
			Cursor cursor = this.getContentResolver().query(uri, null, null, null, "name ASC");
			cursor.moveToFirst();
			String title = cursor.getString(cursor.getColumnIndex("name"));
			getSupportActionBar().setTitle(title);

			String bcolor = cursor.getString(cursor.getColumnIndex("backgroundcolor"));
			canvasLayout.setBackgroundColor(ColorUtils.parseArgb(bcolor));

			String bimage = cursor.getString(cursor.getColumnIndex("backgroundimage"));
			cursor.close();
			// An empty background image name means no image; otherwise the file under the pictures
			// directory is loaded scaled to the display size.
			if (!bimage.equals("")) {
				bimage = StoragePaths.picturesDir + bimage;
				Bitmap bitmap = FileUtils.loadScaledBitmap(this,
                        bimage, screenWidth, screenHeight);
				if (Build.VERSION.SDK_INT < 16) {
					canvasLayout.setBackgroundDrawable(new BitmapDrawable(getResources(),
                            bitmap));
				} else {
					canvasLayout.setBackground(new BitmapDrawable(getResources(),
                            bitmap));
				}
			}

			// An orientation setting of 0 locks portrait; any other value locks landscape.
			if (ProjectSettings.getOrientation() == 0)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Handle and highlight images are built once and shared by every handle view created
		// later.
		handleBitmap = createSwatch(ColorUtils.parseArgb("50,200,200,200"));
		highlightBitmap = createSwatch(Color.GREEN);

		spareView = new ImageView(this);
		selectionView = new ImageView(this);
		// Touches on the selection rectangle go to DesignTouchListener rather than to the canvas
		// listener in this class.
		selectionView.setOnTouchListener(new DesignTouchListener(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		UiEffects.playButtonPress();
		switch (item.getItemId()) {
		case 0:
		// Add object
		case android.R.id.home:
			Intent intent = new Intent(this, AddObjectActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong("screenid", getIntent().getExtras().getLong("id"));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 1:
			// Hide/show action bar
			if (getSupportActionBar().isShowing())
				getSupportActionBar().hide();
			else
				getSupportActionBar().show();
			break;
		case 3:
		case R.id.menu_edit:
			if (selectedId > -1)
				openSettings(selectedId);
			break;
		case 4:
		case R.id.menu_copy:
			// A group selection overrides a single selection: if both exist, the single id set
			// just above is cleared again and the group's views become the clipboard.
			if (selectedId > -1) {
				ScadaGlobals.lastScreenId = selectedId;
				ScadaGlobals.screenHistory.clear();
			}
			if (!selectedViews.isEmpty()) {
				ScadaGlobals.lastScreenId = -1;
				ScadaGlobals.screenHistory = (ArrayList) selectedViews.clone();
			}
			updateMenu();
			break;
		case 5:
		case R.id.menu_paste:
			// Paste copies either the single clipboard object or each object behind the clipboard
			// views into this screen; pasteObject returns the new row id, and only ids above 0 are
			// collected for reselection.
			long pastedId = -1;
			ArrayList ids = new ArrayList();
			if (ScadaGlobals.lastScreenId > -1)
				pastedId = ObjectHelper
						.pasteObject(
								this,
								ScadaGlobals.lastScreenId,
								getIntent().getExtras().getLong("id"));

			if (!ScadaGlobals.screenHistory.isEmpty()) {
				for (Object o : ScadaGlobals.screenHistory) {
					View view = (View) o;
					long id = ObjectHelper
							.pasteObject(
									this,
									view.getId(),
									getIntent().getExtras().getLong("id"));
					if (id > 0)
						ids.add(id);
				}
			}

			// The undo state is saved after the paste so undo can step back to the state before
			// it, then the canvas is rebuilt from the database.
			UndoHistory.saveState(this, screenId);
			canvasLayout.removeAllViews();
			loadObjects();

			if (!ScadaGlobals.screenHistory.isEmpty())
				selectByIds(ids);

			// After a single-object paste the new copy gets handles and becomes the clipboard id,
			// so pasting again copies the copy.
			if (ScadaGlobals.lastScreenId > -1 && pastedId > -1) {
				for (Object o : objectViews) {
					View view = (View) o;
					if (pastedId == view.getId()) {
						showHandles(view);
						ScadaGlobals.lastScreenId = pastedId;
						break;
					}
				}
			}
			break;
		case 6:
		case R.id.menu_delete:
			if (selectedId > -1) {
				confirmDelete(selectedView);
			}

			// Deleting a group asks once for the whole set; the removal runs in
			// ClearAllClickListener if confirmed.
			if (!selectedViews.isEmpty() && !selectedViews.isEmpty()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.delete_views_title);
				builder.setMessage(R.string.delete_views_message);
				builder.setPositiveButton(R.string.delete_view_ok,
						new ClearAllClickListener(this));
				builder.setNegativeButton(R.string.delete_view_cancel,
						new CancelClearListener(this));
				builder.show();
			}
			break;
		case 7:
		case R.id.menu_back:
			// Sends the selected object to the back by swapping its row id with the first row of
			// the page query, so it is loaded, and drawn, first after the reload.
			if (selectedId > -1) {
				Cursor cursor = queryPageObjects();
				if (cursor.moveToFirst()) {
					long firstId = cursor
							.getInt(cursor.getColumnIndex("_id"));
					if (firstId != selectedId) {
						ObjectHelper.swapObjectIds(this, selectedId,
								firstId);
						UndoHistory.saveState(this, screenId);
						canvasLayout.removeAllViews();
						loadObjects();
					}
				}
				cursor.close();
			}
			break;
		case 8:
		case R.id.menu_front:
			// Brings the selected object to the front by swapping its row id with the last row of
			// the page query, so it is added last and drawn above the others.
			if (selectedId > -1) {
				Cursor cursor = queryPageObjects();
				if (cursor.moveToLast()) {
					long firstId = cursor
							.getInt(cursor.getColumnIndex("_id"));
					if (firstId != selectedId) {
						ObjectHelper.swapObjectIds(this, selectedId,
								firstId);
						UndoHistory.saveState(this, screenId);
						canvasLayout.removeAllViews();
						loadObjects();
					}
				}
				cursor.close();
			}
			break;
		case 9:
		case R.id.menu_undo:
			// Undo and redo restore stored states, rebuild the canvas and clear both selections
			// and both clipboards, since the stored views and ids may no longer match the restored
			// rows.
			UndoHistory.undo(this, screenId);
			canvasLayout.removeAllViews();
			loadObjects();
			selectedViews.clear();
			ScadaGlobals.lastScreenId = -1;
			ScadaGlobals.screenHistory.clear();
			updateMenu();
			break;
		case 10:
		case R.id.menu_redo:
			UndoHistory.redo(this, screenId);
			canvasLayout.removeAllViews();
			loadObjects();
			selectedViews.clear();
			ScadaGlobals.lastScreenId = -1;
			ScadaGlobals.screenHistory.clear();
			updateMenu();
			break;
		case 11:
		case R.id.menu_horizontal:
			alignHorizontal();
			break;
		case 12:
		case R.id.menu_vertical:
			alignVertical();
			break;
		}
		// Returning false lets the framework continue its usual handling of the item.
		return false;
	}

	@Override
	public void onPause() {
		// Leaving the editor clears the canvas and calls deleteObjectsByRes1 for this screen;
		// onResume reloads everything from the database.
		super.onPause();
		canvasLayout.removeAllViews();
		ObjectHelper.deleteObjectsByRes1(this, screenId);
		Log.v("TeslaModbusSCADA", tagPrefix + "OnPause");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		optionsMenu = menu;
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.screen_design_menu, menu);
		menu
				.add(0, 0, 0, R.string.menu_addobject)
				.setIcon(android.R.drawable.ic_menu_add)
				.setIcon(R.drawable.list_add);

		if ((getSupportActionBar().isShowing()))
			menu.add(1, 1, 1,
					getString(R.string.menu_hide));
		else
			menu.add(1, 1, 1,
					getString(R.string.menu_show));

		if (selectedId > -1 || ScadaGlobals.lastScreenId > -1 || !selectedViews.isEmpty() || !ScadaGlobals.screenHistory.isEmpty()) {
			SubMenu subActionMenu = menu.addSubMenu(2, 2, 2,
					R.string.menu_action)
					.setIcon(android.R.drawable.ic_menu_more);

			if (selectedId > -1)
				subActionMenu.add(2, 3, 3, R.string.menu_editobject);
			if (selectedId > -1 || !selectedViews.isEmpty())
				subActionMenu.add(2, 4, 4, R.string.menu_copyobject);
			if (ScadaGlobals.lastScreenId > -1 || !ScadaGlobals.screenHistory.isEmpty())
				subActionMenu.add(2, 5, 5, R.string.menu_pasteobject);
			if (selectedId > -1 || !selectedViews.isEmpty())
				subActionMenu.add(2, 6, 6, R.string.menu_deleteobject);
			if (selectedId > -1)
				subActionMenu.add(2, 7, 7, R.string.menu_backobject);
			if (selectedId > -1)
				subActionMenu.add(2, 8, 8, R.string.menu_frontobject);
			if (!selectedViews.isEmpty())
				subActionMenu.add(11, 11, 11, R.string.menu_horizontal_alignment);
			if (!selectedViews.isEmpty())
				subActionMenu.add(12, 12, 12, R.string.menu_vertical_alignment);
		}

		// Undo needs more than one stored state because onResume always saves the opening state as
		// the baseline.
		if (UndoHistory.getCount() > 1)
			menu.add(9, 9, 9, R.string.menu_undo)
					.setIcon(R.drawable.undo);

		if (UndoHistory.getRedoCount() > 0)
			menu.add(10, 10, 10, R.string.menu_redo)
					.setIcon(R.drawable.redo);

		updateMenu();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		// Resets undo history for this screen and saves its current rows as the baseline before
		// drawing them, so undo can never go back past the state at which editing resumed.
		super.onResume();
		selectedView = null;
		screenId = getIntent().getExtras().getLong("id");
		UndoHistory.reset();
		UndoHistory.saveState(this, screenId);
		loadObjects();
		Log.v("TeslaModbusSCADA", tagPrefix + "OnResume");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		clearHandles(-1);
		v.onTouchEvent(event);
		float scale = ((ZoomableRelativeLayout) canvasLayout).getScale();
		if (scale > 1) {
			canvasLayout.removeView(selectionView);
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("TeslaModbusSCADA", tagPrefix + "ActionDown2");
			// A new press clears any previous group selection and rectangle and records the anchor
			// point.
			canvasLayout.removeView(selectionView);
			selectedViews.clear();
			updateMenu();
			moveCount = 0;
			downX = (int) event.getX();
			downY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Only a drag that produced at least two move events ends in a rectangle selection.
			if (moveCount >= 2) {
				Log.d("TeslaModbusSCADA", tagPrefix + "ActionUp2");
				selectInRect();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("TeslaModbusSCADA", tagPrefix + "ActionMove2");
			moveCount++;
			if (moveCount >= 2) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				// The rectangle is normalised so left is at most right and top at most bottom
				// whatever the drag direction; for example down at (200,50) and moving to (120,90)
				// gives left 120, right 200, top 50, bottom 90.
				if (downX > x) {
					selectionLeft = x;
					selectionRight = downX;
				} else {
					selectionLeft = downX;
					selectionRight = x;
				}
				if (downY > y) {
					selectionTop = y;
					selectionBottom = downY;
				} else {
					selectionTop = downY;
					selectionBottom = y;
				}
				selectionWidth = selectionRight - selectionLeft;
				selectionHeight = selectionBottom - selectionTop;
				RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layout.leftMargin = selectionLeft;
				layout.topMargin = selectionTop;

				// The rectangle view is removed and re-added on each move with a new bitmap sized
				// to the current drag.
				canvasLayout.removeView(selectionView);
				Bitmap selectionBitmap = createSelectionBitmap(selectionWidth, selectionHeight);
				selectionView.setLayoutParams(layout);
				selectionView.setImageBitmap(selectionBitmap);
				canvasLayout.addView(selectionView);
			}
			break;
		}
		return true;
	}

}
