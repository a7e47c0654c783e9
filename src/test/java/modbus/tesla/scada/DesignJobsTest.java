/*
 * Tests the Design part of the app under Robolectric. They start MainActivity, open Design, reach
 * the ScreenDesign editor by clicking a screen's grid cell, and then work its menus and touch
 * listeners directly. Screens and text objects are created through ScreenHelper and ObjectHelper
 * rather than the UI, so each test starts from known rows. Results are checked in the provider's
 * columns and in the editor's fields objectViews, selectedId, selectedViews and the selection
 * size. The editor controller is kept in a field so tests can pause and resume it. The last three
 * tests start one settings form from a built intent, save it, and build an ObjectView from the
 * saved row to compare.
 */
package modbus.tesla.scada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;

import modbus.tesla.provider.DeviceConfig;
import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.provider.ScreenHelper;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.scada.settings.EditStringSettings;
import modbus.tesla.scada.settings.EditValueSettings;
import modbus.tesla.scada.settings.IPCameraSettings;
import modbus.tesla.scada.settings.ScreenSettings;
import modbus.tesla.scada.settings.TextSettings;
import modbus.tesla.view.ObjectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Main › Design: the screens list, the screen editor with its object picker, and one check per settings
 * base class that a value a form saves is the value its view reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignJobsTest {

	private Application app;
	private MainActivity main;
	/**
	 * Set only by openEditor; kept so a test can pause and resume the same editor to make it
	 * rebuild or purge.
	 */
	private ActivityController<ScreenDesign> editor;

	@Before
	public void startApp() {
		// app serves the ObjectHelper and ScreenHelper calls, while main serves the view built in
		// viewFor.
		app = RuntimeEnvironment.getApplication();
		main = AppStart.start();
	}

	// ---- helpers -------------------------------------------------------------------------------

	private Design openDesign() {
		// The Design button must start the Design activity. Idling afterwards lets the pager
		// create its tab fragments.
		main.findViewById(R.id.designbtn).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Design.class.getName(), i.getComponent().getClassName());
		Design d = Robolectric.buildActivity(Design.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		return d;
	}

	private static ScreensActivity screensTab(Design d) {
		// The tag follows the form "android:switcher:<pager id>:<position>" that a fragment pager
		// adapter gives its pages; position 0 is the screens tab.
		return (ScreensActivity) d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
	}

	/**
	 * Asserts that the intent targets the expected class before building it, so a wrong target
	 * fails here rather than with a cast error.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent i) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * getMenuInfo is overridden to give onContextItemSelected the position of the pressed grid
	 * cell.
	 */
	private static RoboMenuItem contextItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	private long newScreen(String name) {
		// Inserts a screen with the given name, 0 in the next argument and an opaque white colour
		// string, and returns the id from the URI's second path segment.
		return Long.parseLong(ScreenHelper.insertScreen(app, name, 0, "255,255,255,255", "").getPathSegments().get(1));
	}

	/**
	 * The tests read these fields back as posx from mode, posy from policy and the display text.
	 * The object opens as typeid 1 in TextSettings.
	 */
	private long newText(long screen, int x, int y, String text) {
		DeviceConfig row = new DeviceConfig();
		row.setServerId(screen);
		row.setTimeout(1);
		row.setMode(x);
		row.setPolicy(y);
		row.setForeColor("255,0,0,0");
		row.setHeight(20);
		row.setText(text);
		return Long.parseLong(ObjectHelper.insertObject(app, row).getPathSegments().get(1));
	}

	/**
	 * Fails the test when the row is missing; callers get a cursor already on that row.
	 */
	private Cursor object(long id) {
		Cursor c = ObjectHelper.getCursorById(app, id);
		assertTrue(c.moveToFirst());
		return c;
	}

	private int col(long id, String column) {
		Cursor c = object(id);
		return c.getInt(c.getColumnIndex(column));
	}

	/**
	 * Returns null once the screen row is gone, which the delete checks rely on.
	 */
	private String screenName(long id) {
		Cursor c = ScreenHelper.getScreenCursor(app, id);
		return c.moveToFirst() ? c.getString(c.getColumnIndex("name")) : null;
	}

	/** Opens the editor the way the screens list does: a tap on the screen's grid cell. */
	private ScreenDesign openEditor(long screen) {
		// Counts rows in the same sorted order the grid shows until the wanted id, so pos is that
		// screen's cell position.
		ScreensActivity tab = screensTab(openDesign());
		Cursor c = ScreenHelper.getGeneralAndPopupSorted(app);
		int pos = 0;
		while (c.moveToNext() && c.getLong(0) != screen) pos++;
		tab.onItemClick(tab.gridView, tab.gridView, pos, 0);
		Intent i = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(screen, i.getLongExtra("id", -1));
		editor = Robolectric.buildActivity(ScreenDesign.class, i).setup();
		return editor.get();
	}

	/**
	 * Object views use their row id as view id; a missing view fails the test.
	 */
	private static View viewOf(ScreenDesign sd, long id) {
		for (Object o : sd.objectViews)
			if (((View) o).getId() == id) return (View) o;
		throw new AssertionError("no view " + id);
	}

	/**
	 * Calls the view's touch listener directly with a single-pointer event that has down time 0.
	 */
	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		shadowOf(v).getOnTouchListener().onTouch(v, e);
	}

	private static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 2, 2);
		touch(v, MotionEvent.ACTION_UP, 2, 2);
	}

	/** Rubber band over the whole canvas. */
	private static void selectAll(ScreenDesign sd) {
		// Dragging from (1,1) to (900,900) on the canvas encloses every test object, which sit at
		// or below (150,160).
		View canvas = sd.canvasLayout;
		touch(canvas, MotionEvent.ACTION_DOWN, 1, 1);
		touch(canvas, MotionEvent.ACTION_MOVE, 500, 500);
		touch(canvas, MotionEvent.ACTION_MOVE, 900, 900);
		touch(canvas, MotionEvent.ACTION_UP, 900, 900);
	}

	private static void menu(Activity a, int id) {
		a.onOptionsItemSelected(new RoboMenuItem(id));
	}

	/**
	 * Presses the positive button of the latest alert, then idles so its posted work has run.
	 */
	private static void confirm() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	// ---- screens list --------------------------------------------------------------------------

	@Test
	public void screensAddAndEdit() {
		Design d = openDesign();
		ScreensActivity tab = screensTab(d);
		// The Design pager has three pages.
		assertEquals(3, d.pager.getAdapter().getCount());

		// Menu item 0 on the screens tab opens ScreenSettings for a new screen.
		tab.onOptionsItemSelected(new RoboMenuItem(0));
		ScreenSettings add = start(ScreenSettings.class, shadowOf(d).getNextStartedActivity());
		((EditText) add.findViewById(R.id.pagename)).setText("Boiler");
		((Spinner) add.findViewById(R.id.spinner_type)).setSelection(1);
		add.findViewById(R.id.view_ok).performClick();
		Cursor c = ScreenHelper.getGeneralAndPopupSorted(app);
		assertTrue(c.moveToFirst());
		long id = c.getLong(0);
		assertEquals("Boiler", c.getString(1));
		// In the sorted cursor, column 0 is the id, column 1 the name and column 2 the type chosen
		// with spinner position 1.
		assertEquals(1, c.getInt(2));

		// Context item 1 opens the same form filled from row 0.
		tab.onContextItemSelected(contextItem(1, 0));
		ScreenSettings edit = start(ScreenSettings.class, shadowOf(d).getNextStartedActivity());
		assertEquals("Boiler", ((EditText) edit.findViewById(R.id.pagename)).getText().toString());
		((EditText) edit.findViewById(R.id.pagename)).setText("Boiler 2");
		// The saved colour must hold red 10 from the bar and the blue 30 typed just before OK.
		edit.findViewById(R.id.selectbackroundcolor).performClick();
		Dialog colour = ShadowDialog.getLatestDialog();
		((SeekBar) colour.findViewById(R.id.red_bar)).setProgress(10);
		((EditText) colour.findViewById(R.id.blue_text)).setText("30");   // typed, then OK at once
		colour.findViewById(R.id.ok).performClick();
		edit.findViewById(R.id.image_btn).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(StoragePaths.picturesDir, pick.getStringExtra("root"));
		// The picker is rooted at picturesDir and returns a full path, but the screen row stores
		// only the file name.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filename", StoragePaths.picturesDir + "bg.png"));
		edit.findViewById(R.id.view_ok).performClick();
		assertEquals("Boiler 2", screenName(id));
		c = ScreenHelper.getScreenCursor(app, id);
		assertTrue(c.moveToFirst());
		assertEquals("bg.png", c.getString(c.getColumnIndex("backgroundimage")));
		assertEquals("255,10,220,30", c.getString(c.getColumnIndex("backgroundcolor")));

		// Context item 2 opens ScreenDesign for that screen's id.
		tab.onContextItemSelected(contextItem(2, 0));
		Intent design = shadowOf(d).getNextStartedActivity();
		assertEquals(ScreenDesign.class.getName(), design.getComponent().getClassName());
		assertEquals(id, design.getLongExtra("id", 0));
	}

	@Test
	public void screensCopyReplaceAndDelete() {
		long a = newScreen("A");
		long b = newScreen("B");
		newText(a, 5, 5, "x");
		ScreensActivity tab = screensTab(openDesign());

		// Context item 5 copies screen A, adding a third screen whose row holds the name "A" and a
		// copy of its one object.
		tab.onContextItemSelected(contextItem(5, 0));              // copy A with its object
		assertEquals(3, ScreenHelper.getGeneralAndPopupSorted(app).getCount());
		Cursor copies = ScreenHelper.getAllGeneral(app);
		copies.moveToLast();
		assertEquals("A", copies.getString(copies.getColumnIndex("name")));
		assertEquals(1, ObjectHelper.getCursorByScreenId(app, copies.getLong(copies.getColumnIndex("_id"))).getCount());

		// Context item 6 enters replace mode, and the next cell click picks B. The two rows swap
		// names and objects, so B's id now holds A's object.
		tab.onContextItemSelected(contextItem(6, 0));              // replace A ...
		tab.onItemClick(tab.gridView, tab.gridView, 1, 0);         // ... with B
		assertEquals("B", screenName(a));
		assertEquals("A", screenName(b));
		assertEquals(1, ObjectHelper.getCursorByScreenId(app, b).getCount());

		// Context item 4 on position 1 deletes after confirmation; the screen row and its objects
		// are both gone.
		tab.onContextItemSelected(contextItem(4, 1));              // delete B (now holding A's page and object)
		confirm();
		assertEquals(null, screenName(b));
		assertEquals(0, ObjectHelper.getCursorByScreenId(app, b).getCount());
	}

	// ---- screen editor -------------------------------------------------------------------------

	@Test
	public void editorAddsEveryTypeThroughThePicker() throws Exception {
		long s = newScreen("S");
		ScreenDesign sd = openEditor(s);
		// Menu item 0 starts AddObjectActivity; its grid lists the type ids in
		// AddObjectActivity.items, ending with 49.
		menu(sd, 0);
		AddObjectActivity picker = start(AddObjectActivity.class, shadowOf(sd).getNextStartedActivity());
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		int n = grid.getAdapter().getCount();
		assertEquals(Integer.valueOf(49), AddObjectActivity.items.get(n - 1));
		// Each cell click starts that type's form with the screen and type id. Pressing OK with
		// the defaults must add exactly one row of that type, so the row count is p + 1.
		for (int p = 0; p < n; p++) {                              // each form saves its default object
			View cell = grid.getAdapter().getView(p, null, grid);
			picker.onItemClick(grid, cell, p, p);
			Intent i = shadowOf(picker).getNextStartedActivity();
			int type = ((Integer) AddObjectActivity.items.get(p)).intValue();
			assertEquals(s, i.getLongExtra("screenid", 0));
			assertEquals(type, i.getIntExtra("typeid", 0));
			Class<? extends Activity> form = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			Robolectric.buildActivity(form, i).setup().get().findViewById(R.id.view_ok).performClick();
			Cursor c = ObjectHelper.getCursorByScreenId(app, s);
			assertTrue("type " + type, c.getCount() == p + 1 && c.moveToLast());
			assertEquals(type, c.getInt(c.getColumnIndex("typeid")));
		}

		// Pausing and resuming rebuilds the editor's views from the rows, one per added object.
		editor.pause().resume();                                   // back from the forms: every view is built
		assertEquals(n, sd.objectViews.size());
	}

	@Test
	public void editorMovesThenUndoesAndRedoes() throws Exception {
		long s = newScreen("S");
		long id = newText(s, 100, 100, "m");
		ScreenDesign sd = openEditor(s);
		View v = viewOf(sd, id);
		touch(v, MotionEvent.ACTION_DOWN, 5, 5);
		while (sd.moveCount < 4) Thread.sleep(20);                 // the 250 ms long press starts the drag
		// The move is 20 and 30 pixels from the down point (5,5), so the object at (100,100) is
		// saved at (120,130).
		touch(v, MotionEvent.ACTION_MOVE, 25, 35);
		touch(v, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(120, col(id, "posx"));
		assertEquals(130, col(id, "posy"));

		// Undo restores posx 100 in the row, and redo moves it back to 120.
		menu(sd, R.id.menu_undo);
		assertEquals(100, col(id, "posx"));
		menu(sd, R.id.menu_redo);
		assertEquals(120, col(id, "posx"));
	}

	@Test
	public void editorResizesAndOpensTheEditorOnASecondTap() {
		long s = newScreen("S");
		long id = newText(s, 100, 100, "r");
		ScreenDesign sd = openEditor(s);
		View v = viewOf(sd, id);
		// The first tap only selects the object.
		tap(v);
		assertEquals(id, sd.selectedId);
		View corner = sd.handles[1];                               // bottom right
		touch(corner, MotionEvent.ACTION_DOWN, 0, 0);
		touch(corner, MotionEvent.ACTION_MOVE, 40, 30);
		// The size is read before ACTION_UP, and the row must hold exactly that size once the drag
		// ends.
		int w = sd.selectionWidth, h = sd.selectionHeight;
		touch(corner, MotionEvent.ACTION_UP, 40, 30);
		assertEquals(w, col(id, "width"));
		assertEquals(h, col(id, "height"));
		assertEquals(id, sd.selectedId);                           // the rebuilt object stays selected

		// A tap on an object that is already selected opens its settings form: TextSettings for
		// typeid 1, with the row's id.
		tap(viewOf(sd, id));                                       // a tap on the selected object edits it
		Intent edit = shadowOf(sd).getNextStartedActivity();
		assertEquals(TextSettings.class.getName(), edit.getComponent().getClassName());
		assertEquals(id, edit.getLongExtra("id", 0));
		assertEquals(1, edit.getIntExtra("typeid", 0));
	}

	@Test
	public void editorCopiesPastesAndDeletesOne() {
		long s = newScreen("S");
		long id = newText(s, 50, 60, "c");
		ScreenDesign sd = openEditor(s);
		tap(viewOf(sd, id));
		// Copy then paste adds a second row with the same display text. Its posx is 60, 10 to the
		// right of the original's 50.
		menu(sd, R.id.menu_copy);
		menu(sd, R.id.menu_paste);
		Cursor c = ObjectHelper.getCursorByScreenId(app, s);
		assertEquals(2, c.getCount());
		c.moveToLast();
		long copy = c.getLong(c.getColumnIndex("_id"));
		assertEquals(60, col(copy, "posx"));
		assertEquals("c", object(copy).getString(object(copy).getColumnIndex("display")));

		assertEquals(copy, sd.selectedId);                         // the pasted object is selected
		// Deleting one object marks its row with res1 = 1. The row is only gone once the editor
		// pauses, which leaves one row.
		menu(sd, R.id.menu_delete);
		confirm();
		assertEquals(1, col(copy, "res1"));
		editor.pause();
		assertEquals(1, ObjectHelper.getCursorByScreenId(app, s).getCount());
	}

	@Test
	public void editorDeletesSeveral() {
		long s = newScreen("S");
		newText(s, 50, 60, "a");
		newText(s, 150, 160, "b");
		ScreenDesign sd = openEditor(s);
		selectAll(sd);
		assertEquals(2, sd.selectedViews.size());
		menu(sd, R.id.menu_delete);
		confirm();
		// Both selected objects are marked, so no row with res1 = 0 remains, and their views are
		// removed.
		assertEquals(0, ObjectHelper.getCursorByScreenIdAndRes1(app, s, 0).getCount());
		assertEquals(0, sd.objectViews.size());
	}

	@Test
	public void editorSendsToBackAndFrontAndAligns() {
		long s = newScreen("S");
		long first = newText(s, 50, 60, "a");
		long second = newText(s, 150, 90, "b");
		ScreenDesign sd = openEditor(s);
		tap(viewOf(sd, second));
		// Sending to back and front swaps the rows' contents instead of their ids, so the row with
		// id first shows "b" and then "a" again.
		menu(sd, R.id.menu_back);                                  // b becomes the first (bottom) row
		assertEquals("b", object(first).getString(object(first).getColumnIndex("display")));
		tap(viewOf(sd, first));
		menu(sd, R.id.menu_front);
		assertEquals("a", object(first).getString(object(first).getColumnIndex("display")));

		selectAll(sd);
		// Horizontal alignment gives second the posy 60 of first, and vertical alignment gives it
		// posx 50.
		menu(sd, R.id.menu_horizontal);
		assertEquals(60, col(second, "posy"));
		selectAll(sd);
		menu(sd, R.id.menu_vertical);
		assertEquals(50, col(second, "posx"));
	}

	// ---- one check per settings base: what the form saves is what the view reads ----------------

	private Intent formIntent(Class<?> form, long screen, int typeid) {
		// id 0 opens the form for a new object. left 7 and top 8 set its position, as the posx 7
		// check shows.
		return new Intent(app, form).putExtra("id", 0L).putExtra("left", 7).putExtra("top", 8)
				.putExtra("screenid", screen).putExtra("typeid", typeid);
	}

	/**
	 * Builds an ObjectView from the screen's last row, the object just saved, and lays it out with
	 * the arguments 1 and 1.
	 */
	private ObjectView viewFor(long screen) {
		Cursor c = ObjectHelper.getCursorByScreenId(app, screen);
		assertTrue(c.moveToLast());
		ObjectView ov = ObjectView.fromCursor(c, main);
		ov.applyLayout(c, 1, 1);
		return ov;
	}

	@Test
	public void objectSettingsFormSavesWhatItsViewReads() {
		long s = newScreen("S");
		// Type 49 is the IP camera form; the width 320 is kept and the height 5000 is capped at
		// 2000.
		IPCameraSettings f = start(IPCameraSettings.class, formIntent(IPCameraSettings.class, s, 49));
		((EditText) f.findViewById(R.id.address)).setText("http://127.0.0.1:8080/cam");
		((EditText) f.findViewById(R.id.viewwidth)).setText("320");
		((EditText) f.findViewById(R.id.viewheight)).setText("5000");   // capped at 2000
		f.findViewById(R.id.view_ok).performClick();
		View cam = viewFor(s).getView();
		assertEquals(320, cam.getLayoutParams().width);
		assertEquals(2000, cam.getLayoutParams().height);
		assertEquals(7, col(lastId(s), "posx"));
	}

	private long lastId(long screen) {
		Cursor c = ObjectHelper.getCursorByScreenId(app, screen);
		c.moveToLast();
		return c.getLong(c.getColumnIndex("_id"));
	}

	@Test
	public void objectTagSettingsFormSavesWhatItsViewReads() {
		long s = newScreen("S");
		// Type 40 with font size 30 must give the built EditText a text size of 30.
		EditStringSettings f = start(EditStringSettings.class, formIntent(EditStringSettings.class, s, 40));
		((EditText) f.findViewById(R.id.textfontsize)).setText("30");
		f.findViewById(R.id.view_ok).performClick();
		EditText view = (EditText) viewFor(s).getView();
		assertEquals(30f, view.getTextSize(), 0.01f);
	}

	@Test
	public void objectTagScaledSettingsFormSavesWhatItsViewReads() {
		long s = newScreen("S");
		EditValueSettings f = start(EditValueSettings.class, formIntent(EditValueSettings.class, s, 6));
		((EditText) f.findViewById(R.id.textfontsize)).setText("24");
		((EditText) f.findViewById(R.id.valueeumax)).setText("50");
		((EditText) f.findViewById(R.id.valueeumin)).setText("10");
		f.findViewById(R.id.view_ok).performClick();
		// The scaled form stores its range on the object's "value" tag row: 50 as tagmax and 10 as
		// tagmin.
		Cursor tag = TagHelper.getCursorByObjectIdAndTagName(app, lastId(s), "value");   // TagScaledObjectView's range
		assertTrue(tag.moveToFirst());
		assertEquals(50, tag.getInt(tag.getColumnIndex("tagmax")));
		assertEquals(10, tag.getInt(tag.getColumnIndex("tagmin")));
		assertEquals(24f, ((EditText) viewFor(s).getView()).getTextSize(), 0.01f);
	}
}
