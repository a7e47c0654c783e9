/*
 * Exercises the script features end to end under Robolectric: the script list, the block editor
 * canvas, script blocks evaluated at run time, the schedule switch, and the spreadsheets written
 * by report scripts and trend views. Most tests build their data directly through the provider
 * helpers (user tags, screens, objects and their tag bindings). They then either open the runtime
 * display or create a block with ElementView.createElement and call update, and read tag values
 * through TagManager. The list and editor tests walk the real navigation instead, using next to
 * turn each started intent into a built activity. Every test starts from a launched main activity
 * with AsyncTasks run inline.
 */
package modbus.tesla.scada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import modbus.tesla.client.Tag;
import modbus.tesla.client.TagManager;
import modbus.tesla.provider.ObjectColumns;
import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.provider.ScreenHelper;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagRecord;
import modbus.tesla.scada.settings.scripts.IIOScriptSettings;
import modbus.tesla.scada.settings.scripts.IOScriptSettings;
import modbus.tesla.scada.settings.scripts.ReportScriptTabSettings;
import modbus.tesla.scada.settings.scripts.SwitchOnScheduleScriptSettings;
import modbus.tesla.scada.view.ElementView;
import modbus.tesla.scada.view.ScheduleSwitchView;
import modbus.tesla.view.MultiTrendView;
import modbus.tesla.view.ObjectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Scripts, trends and reports: script list and editor, blocks at run time, schedule, report and trend spreadsheets. */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobsTest {

	/**
	 * The launched main activity; its application context is the one every helper passes to the
	 * provider helpers.
	 */
	private MainActivity main;

	@Before
	public void startApp() {
		ShadowPausedAsyncTask.overrideExecutor((Executor) Runnable::run);
		main = AppStart.start();
	}

	// ---------------------------------------------------------------- helpers

	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started
		// activity can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume with the intent it was
		// actually started with, so its extras reach it.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
		// Returns the first attached fragment of the class; finding none fails the test instead of
		// returning null.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) return cls.cast(f);
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types into the dialog's own text field and presses its positive button. */
	private static void answer(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A null text leaves the field untouched, for confirmation dialogs that only need OK.
		if (text != null) ((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static RoboMenuItem contextItem(int id, int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Only the position is real: the target view is null and the row id 0, so the
				// handler under test is driven by position alone.
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	private Context ctx() {
		return main.getApplicationContext();
	}

	private String scriptName(int position) {
		Cursor c = ScreenHelper.getAllScript(ctx());
		c.moveToPosition(position);
		return c.getString(c.getColumnIndex("name"));
	}

	/** Main › Design, tab Script. */
	private ScriptListFragment openScripts() {
		main.findViewById(R.id.designbtn).performClick();
		Design design = next(main, Design.class).get();
		design.getSupportActionBar().setSelectedNavigationItem(2);
		ShadowLooper.idleMainLooper();
		return fragment(design, ScriptListFragment.class);
	}

	/** A user tag (internal tag, server 0): handle 0 boolean, 1 whole number, 2 decimal; subscription 1 samples it. */
	private void userTag(String name, long handle, long subscription) {
		TagRecord t = new TagRecord();
		t.setName(name);
		t.setServerId(0);
		t.setType(100);
		t.setHandle(handle);
		t.setSubscriptionId(subscription);
		t.setExtraTags("0");
		TagHelper.insertTag(ctx(), t);
	}

	private long insertScreen(String name, long type) {
		// The new row's id is the last of the two path segments of the returned Uri; a path of the
		// form /table/5 gives 5.
		return Long.parseLong(ScreenHelper.insertScreen(ctx(), name, type, "255,40,40,40", "").getPathSegments().get(1));
	}

	private long insertObject(long screenId, int typeId, String color, String background, long size, String display) {
		ContentValues v = new ContentValues();
		v.put("screenid", screenId);
		v.put("posx", 0);
		v.put("posy", 0);
		v.put("typeid", typeId);
		v.put("name", "");
		v.put("color", color);
		v.put("backgroundcolor", background);
		v.put("width", 300);
		v.put("height", 200);
		v.put("size", size);
		v.put("display", display);
		// Every object starts at 0,0 with a 300 by 200 size; color, background, size and display
		// carry each block's own settings, such as a schedule switch's window and day mask.
		return Long.parseLong(ctx().getContentResolver().insert(ObjectColumns.CONTENT_URI, v).getPathSegments().get(1));
	}

	/** A tag row of an object: its role (input, input2, output ...) and the tag name or constant it binds. */
	private void bind(long objectId, String role, String nodeId, String value) {
		TagRecord t = new TagRecord();
		t.setObjectId(objectId);
		t.setName(role);
		t.setNodeId(nodeId);
		t.setServerId(0);
		t.setValue(value);
		t.setSubscriptionId(1);
		t.setExtraTags("0");
		TagHelper.insertTag(ctx(), t);
	}

	private static Tag tag(String name) {
		// Server 0 is the internal server that userTag and bind write to.
		return TagManager.getTag(0L, name);
	}

	private static void set(String name, String value) {
		TagManager.writeValue(tag(name), value);
	}

	/**
	 * Main › Display, past ConnectTask: the runtime display. Its refresh timer is stopped: the tests call
	 * refreshDisplayItems themselves, and a tick on the timer's thread would run the same block updates (and
	 * a report export, whose .xls is empty until jxl writes it) at the same time as the test reads the results.
	 */
	private DisplayScreens display() {
		main.findViewById(R.id.displaybtn).performClick();
		ShadowLooper.idleMainLooper();
		DisplayScreens screens = next(main, DisplayScreens.class).get();
		screens.refreshTimer.cancel();
		return screens;
	}

	private static void waitForSample(String name, String value) throws InterruptedException {
		// Polls every 100 ms, at most 60 times (about 6 s), because the sample may arrive later
		// than the write; the assertion fails if it never arrives.
		for (int i = 0; i < 60 && !tag(name).getSamples().contains(value); i++) Thread.sleep(100);
		assertTrue(tag(name).getSamples().contains(value));
	}

	/** The values of every cell of the first sheet, joined. */
	private static String cells(File xls) throws Exception {
		Workbook w = Workbook.getWorkbook(xls);
		Sheet s = w.getSheet(0);
		StringBuilder b = new StringBuilder();
		for (int r = 0; r < s.getRows(); r++)
			for (Cell c : s.getRow(r)) b.append(c.getContents()).append('|');
		w.close();
		return b.toString();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void scriptListAddRenameCopyDeleteOpen() {
		ScriptListFragment list = openScripts();
		// Menu item 0 adds a script, named through the dialog that answer fills.
		list.onOptionsItemSelected(new RoboMenuItem(0));
		answer("Pumps");
		assertEquals(1, ScreenHelper.getAllScript(ctx()).getCount());
		assertEquals("Pumps", scriptName(0));

		// Item 21 opens a rename dialog prefilled with the current name.
		list.onContextItemSelected(contextItem(21, 0));
		assertEquals("Pumps", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		answer("Pump logic");
		assertEquals("Pump logic", scriptName(0));

		// Item 24 copies the script; item 23 on the copy at position 1 then asks for confirmation
		// and deletes it.
		list.onContextItemSelected(contextItem(24, 0));
		assertEquals(2, ScreenHelper.getAllScript(ctx()).getCount());
		list.onContextItemSelected(contextItem(23, 1));
		answer(null);
		assertEquals(1, ScreenHelper.getAllScript(ctx()).getCount());

		// A row click opens ScriptDesign with the row's _id as its id extra.
		list.onItemClick(null, new View(ctx()), 0, 0);
		Intent open = shadowOf(list.getActivity()).getNextStartedActivity();
		assertEquals(ScriptDesign.class.getName(), open.getComponent().getClassName());
		assertEquals(idOf(0), open.getLongExtra("id", -1));
	}

	private long idOf(int position) {
		Cursor c = ScreenHelper.getAllScript(ctx());
		c.moveToPosition(position);
		return c.getLong(c.getColumnIndex("_id"));
	}

	/** Which settings screen and type id each drawer entry opens (group, child). */
	private static final Object[][] DRAWER = {
			{0, 0, IOScriptSettings.class, 10001},
			{1, 0, IIOScriptSettings.class, 10003}, {1, 1, IIOScriptSettings.class, 10004}, {1, 2, IIOScriptSettings.class, 10005},
			{1, 3, IIOScriptSettings.class, 10006}, {1, 4, IIOScriptSettings.class, 10017},
			{2, 0, IOScriptSettings.class, 10002}, {2, 1, IIOScriptSettings.class, 10007}, {2, 2, IIOScriptSettings.class, 10008},
			{2, 3, IIOScriptSettings.class, 10009}, {2, 4, IIOScriptSettings.class, 10016},
			{3, 0, IIOScriptSettings.class, 10010}, {3, 1, IIOScriptSettings.class, 10011}, {3, 2, IIOScriptSettings.class, 10012},
			{3, 3, IIOScriptSettings.class, 10013},
			{4, 0, IIOScriptSettings.class, 10014}, {4, 1, IIOScriptSettings.class, 10015},
			{5, 0, SwitchOnScheduleScriptSettings.class, 10018},
			{6, 0, ReportScriptTabSettings.class, 10021},
	};

	/**
	 * DRAWER's rows must match the drawer's groups and children; the first loop fills each
	 * settings form and presses OK, which creates one block per row on the new script. The canvas
	 * part then checks move, copy, paste, delete, undo and redo.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void editorAddsEachBlockMovesCopiesPastesDeletesUndoesRedoes() throws Exception {
		ScriptListFragment list = openScripts();
		list.onOptionsItemSelected(new RoboMenuItem(0));
		answer("Logic");
		long scriptId = idOf(0);
		// Item 22 opens the script in the editor.
		list.onContextItemSelected(contextItem(22, 0));
		ActivityController<ScriptDesign> editor = next(list.getActivity(), ScriptDesign.class);
		ScriptDesign design = editor.get();
		ExpandableListView drawer = (ExpandableListView) design.findViewById(R.id.left_drawer);
		int children = 0;
		for (int g = 0; g < drawer.getExpandableListAdapter().getGroupCount(); g++)
			children += drawer.getExpandableListAdapter().getChildrenCount(g);
		// Every drawer entry must be covered by a DRAWER row.
		assertEquals(DRAWER.length, children);

		for (Object[] row : DRAWER) {
			design.onChildClick(drawer, null, (Integer) row[0], (Integer) row[1], 0);
			Activity settings = next(design, (Class<Activity>) row[2]).get();
			assertEquals(row[3], settings.getIntent().getIntExtra("typeid", 0));
			assertEquals(scriptId, settings.getIntent().getLongExtra("screenid", 0));
			// Schedule blocks take times in both input fields, 08:00 to 17:00; two-input blocks
			// get the constant 3 as their second input; the report block has no output field.
			type(settings, R.id.inputtag, row[2] == SwitchOnScheduleScriptSettings.class ? "08:00" : "x");
			if (row[2] == IIOScriptSettings.class || row[2] == SwitchOnScheduleScriptSettings.class)
				type(settings, R.id.input2tag, row[2] == IIOScriptSettings.class ? "3" : "17:00");
			if (row[2] != ReportScriptTabSettings.class) type(settings, R.id.outputtag, "out");
			settings.findViewById(R.id.view_ok).performClick();
			assertTrue(settings.isFinishing());
		}
		assertEquals(DRAWER.length, ObjectHelper.getCursorByScreenId(ctx(), scriptId).getCount());
		Cursor in2 = TagHelper.getCursorByObjectIdAndTagName(ctx(), idOfType(scriptId, 10003), "input2");
		assertTrue(in2.moveToFirst());
		// A constant second input is stored in the nodeid column, where bind also puts tag names.
		assertEquals("3", in2.getString(in2.getColumnIndex("nodeid")));

		// After a pause and resume, the canvas holds one view per stored block.
		editor.pause().resume();
		ScriptDesignFragment canvas = fragment(design, ScriptDesignFragment.class);
		assertEquals(DRAWER.length, canvas.views.size());

		// move: long press (LongPressTask2 on its own Timer after 250 ms sets move mode), drag 50/20 px, release
		View block = (View) canvas.views.get(0);
		block.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Polls every 50 ms, for up to 5 s, until moveCount reaches 4, so the long-press timer has
		// fired before the release.
		for (int i = 0; i < 100 && canvas.moveCount < 4; i++) Thread.sleep(50);
		block.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 30, 0));
		Cursor moved = ObjectHelper.getCursorById(ctx(), (long) block.getId());
		moved.moveToFirst();
		// The expected 50 and 20 are the drag distances 60 − 10 and 30 − 10.
		assertEquals(50, moved.getInt(moved.getColumnIndex("posx")));
		assertEquals(20, moved.getInt(moved.getColumnIndex("posy")));

		// tap selects, copy, paste adds a copy 10 px further with its tags
		block = (View) canvas.views.get(0);
		block.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		block.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// Down and up at the same point count as a tap, which selects the block.
		assertEquals(block.getId(), canvas.selectedId);
		canvas.onOptionsItemSelected(new RoboMenuItem(R.id.menu_copy));
		canvas.onOptionsItemSelected(new RoboMenuItem(R.id.menu_paste));
		assertEquals(DRAWER.length + 1, canvas.views.size());
		// Paste leaves the new copy selected.
		long copy = canvas.selectedId;
		assertEquals(TagHelper.getCursorByObjectId(ctx(), block.getId()).getCount(), TagHelper.getCursorByObjectId(ctx(), copy).getCount());

		// delete the selected copy, undo brings it back, redo deletes it again
		canvas.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
		// Confirms the delete dialog.
		answer(null);
		assertEquals(DRAWER.length, canvas.views.size());
		canvas.onOptionsItemSelected(new RoboMenuItem(R.id.menu_undo));
		assertEquals(DRAWER.length + 1, canvas.views.size());
		canvas.onOptionsItemSelected(new RoboMenuItem(R.id.menu_redo));
		assertEquals(DRAWER.length, canvas.views.size());
		// After the pause, the stored count matches the views, so the delete repeated by redo
		// reached the database as well.
		editor.pause();
		assertEquals(DRAWER.length, ObjectHelper.getCursorByScreenId(ctx(), scriptId).getCount());
	}

	private long idOfType(long screenId, int typeId) {
		Cursor c = ObjectHelper.getCursorByScreenId(ctx(), screenId);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			if (c.getInt(c.getColumnIndex("typeid")) == typeId) return c.getLong(c.getColumnIndex("_id"));
		return -1;
	}

	@Test
	public void displayRunsScriptBlocks() {
		userTag("x", 1, 0);
		userTag("y", 1, 0);
		userTag("sum", 2, 0);
		long add = insertObject(insertScreen("Logic", 2), 10003, "", "", 0, "");
		bind(add, "input", "x", "");
		bind(add, "input2", "y", "");
		bind(add, "output", "sum", "");
		DisplayScreens screens = display();
		assertEquals(1, screens.displayItems.size());
		set("x", "7");
		set("y", "2");
		DisplayScreens.refreshDisplayItems(screens);
		// Written as 9.0, the form the decimal sum tag holds even for whole-number inputs.
		assertEquals("9.0", tag("sum").getValue());
		set("y", "-10");
		DisplayScreens.refreshDisplayItems(screens);
		// Only y changed, and 7 + (−10) = −3.0, so each refresh reads both inputs again.
		assertEquals("-3.0", tag("sum").getValue());
	}

	@Test
	public void reportScriptWritesSpreadsheetOnRisingEdge() throws Exception {
		userTag("trig", 0, 0);
		// level is sampled (subscription 1); trig is a plain boolean.
		userTag("level", 1, 1);
		// The display value "daily" becomes the prefix of the report's file names, as the filter
		// below relies on.
		long report = insertObject(insertScreen("Reports", 2), 10021, "", "0", 1, "daily");
		bind(report, "input", "trig", "");
		bind(report, "level", "level", "255,0,255,0");
		File dir = new File(StoragePaths.reportsDir);
		// the Reports folder is shared by the whole run (StoragePaths is read once): count this script's files only
		FilenameFilter daily = (d, n) -> n.startsWith("daily_");
		DisplayScreens screens = display();
		set("level", "42");
		waitForSample("level", "42");
		DisplayScreens.refreshDisplayItems(screens);
		// Before the trigger, a refresh must write nothing; the folder may not exist yet.
		assertEquals(0, dir.exists() ? dir.listFiles(daily).length : 0);

		set("trig", "true");
		DisplayScreens.refreshDisplayItems(screens);
		File[] files = dir.listFiles(daily);
		assertEquals(1, files.length);
		// Names are daily_, eight digits, an underscore, six digits and .xls.
		assertTrue(files[0].getName().matches("daily_\\d{8}_\\d{6}\\.xls"));
		assertTrue(cells(files[0]).contains("|level|"));
		assertTrue(cells(files[0]).contains("|42|"));
		files[0].delete();
		set("level", "43");
		DisplayScreens.refreshDisplayItems(screens);
		// trig is still true, so a changed level alone writes no second file.
		assertEquals(0, dir.listFiles(daily).length);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void trendShowsHistoryAndSavesReport() throws Exception {
		userTag("flow", 2, 1);
		long trend = insertObject(insertScreen("Plant", 0), 41, "", "255,0,0,80", 1, "0");
		bind(trend, "flow", "flow", "255,0,255,0");
		DisplayScreens screens = display();
		set("flow", "12.5");
		waitForSample("flow", "12.5");
		MultiTrendView view = null;
		// Searches every page's widgets for the trend view.
		for (Object page : screens.widgetsByPage.values())
			for (ObjectView o : (List<ObjectView>) page)
				if (o instanceof MultiTrendView) view = (MultiTrendView) o;
		assertNotNull(view);
		view.updateView();
		ShadowLooper.idleMainLooper();
		// Reads the private cacheBitmap by reflection; a non-null bitmap means updateView drew the
		// chart from the samples so far.
		Field cache = MultiTrendView.class.getDeclaredField("cacheBitmap");
		cache.setAccessible(true);
		assertNotNull("chart drawn from the history", cache.get(view));

		// The Reports folder is created and any old flow.xls removed, so the first save meets no
		// overwrite prompt.
		new File(StoragePaths.reportsDir).mkdirs();
		File xls = new File(StoragePaths.reportsDir, "flow.xls");
		xls.delete();
		// a tap on the header's last zone picks the 20-minute range, which the report then spans
		view.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10000, 1, 0));
		view.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 1, 0));
		// A long click starts the save: first the file name, then a second prompt, answered with
		// 1.
		view.getView().performLongClick();
		answer("flow");
		answer("1");
		assertEquals(ctx().getString(R.string.report_saved_string), ShadowToast.getTextOfLatestToast());
		assertTrue(cells(xls).contains("|flow|"));
		assertTrue(cells(xls).contains("|12.5|"));
		// Each timestamp is 19 characters in yyyy-MM-dd HH:mm:ss form; their gap must be 20 ×
		// 60000 = 1,200,000 ms.
		Matcher span = Pattern.compile("Report from (.{19}) to (.{19})\\|").matcher(cells(xls));
		assertTrue(span.find());
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(20 * 60000L, time.parse(span.group(2)).getTime() - time.parse(span.group(1)).getTime());

		// the same name asks first; OK replaces the file with the history as it is now
		set("flow", "13.5");
		waitForSample("flow", "13.5");
		// Saving as flow again finds flow.xls and asks first.
		view.getView().performLongClick();
		answer("flow");
		assertEquals(ctx().getString(R.string.export_warning_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Accepts the overwrite; the second prompt then gets 1 as before.
		answer(null);
		answer("1");
		assertTrue(cells(xls).contains("|13.5|"));
	}

	// ---------------------------------------------------------------- rules

	/** typeid, input tag, input2 tag (or constant), output tag, then two sets: input, input2, output ("N/A" = not written). */
	private static final Object[][] BLOCKS = {
			{10001, "x", null, "l", "7", null, "7", "12", null, "12"},
			{10002, "p", null, "b", "true", null, "false", "false", null, "true"},
			{10003, "x", "y", "n", "7", "2", "9.0", "12", "10", "22.0"},
			{10003, "x", "3", "n", "7", null, "10.0", "-3", null, "0.0"},
			{10003, "x", "", "n", "7", null, "7.0", "-3", null, "-3.0"},
			{10004, "x", "y", "n", "7", "2", "5.0", "2", "7", "-5.0"},
			{10005, "x", "y", "n", "7", "2", "14.0", "3", "4", "12.0"},
			{10006, "x", "y", "n", "7", "2", "3.5", "7", "0", "N/A"},
			{10017, "x", "y", "n", "7", "2", "1.0", "7", "0", "N/A"},
			{10007, "p", "q", "b", "true", "true", "true", "true", "false", "false"},
			{10008, "p", "q", "b", "false", "false", "false", "true", "false", "true"},
			{10009, "p", "q", "b", "true", "false", "true", "true", "true", "false"},
			{10016, "x", "y", "l", "12", "10", "8", "7", "2", "2"},
			{10010, "x", "y", "b", "7", "7", "true", "7", "2", "false"},
			{10011, "x", "y", "b", "7", "7", "false", "7", "2", "true"},
			{10012, "x", "y", "b", "2", "7", "true", "7", "2", "false"},
			{10013, "x", "y", "b", "2", "7", "false", "7", "2", "true"},
			{10014, "p", "y", "l", "true", "7", "7", "false", "3", "N/A"},
			{10015, "p", "y", "l", "false", "5", "5", "true", "9", "N/A"},
	};

	/**
	 * Each BLOCKS row gets its own object on one screen, bound to input, an optional input2 and
	 * output; the blocks are then created and checked one at a time.
	 */
	@Test
	public void eachBlockWritesItsOutputForTwoInputSets() {
		userTag("x", 1, 0);
		userTag("y", 1, 0);
		userTag("p", 0, 0);
		userTag("q", 0, 0);
		// n is a decimal tag, l a whole number and b a boolean, following userTag's handles.
		userTag("n", 2, 0);
		userTag("l", 1, 0);
		userTag("b", 0, 0);
		long screen = insertScreen("Rules", 2);
		long[] ids = new long[BLOCKS.length];
		for (int i = 0; i < BLOCKS.length; i++) {
			Object[] r = BLOCKS[i];
			ids[i] = insertObject(screen, (Integer) r[0], "", "", 0, "");
			bind(ids[i], "input", (String) r[1], "");
			if (r[2] != null) bind(ids[i], "input2", (String) r[2], "");
			bind(ids[i], "output", (String) r[3], "");
		}
		// Connects the tags once, after every binding exists and before any block registers its
		// tags.
		TagManager.connectAll(ctx());
		for (int i = 0; i < BLOCKS.length; i++) {
			Object[] r = BLOCKS[i];
			Cursor c = ObjectHelper.getCursorById(ctx(), ids[i]);
			c.moveToFirst();
			ElementView block = ElementView.createElement(ctx(), c);
			block.registerTags();
			for (int set = 0; set < 2; set++) {
				set((String) r[3], "reset");
				set((String) r[1], (String) r[4 + 3 * set]);
				// A null input2 value writes nothing and leaves the second input as it was; rows
				// binding a constant or empty input2 hold null here in both sets.
				if (r[5 + 3 * set] != null) set((String) r[2], (String) r[5 + 3 * set]);
				block.update();
				assertEquals("type " + r[0] + " set " + set, r[6 + 3 * set], tag((String) r[3]).getValue());
			}
		}
	}

	private static String hhmm(Calendar c) {
		// Zero-padded HH:mm in the calendar's own zone, the form in which the window bounds are
		// stored.
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	@Test
	public void scheduleSwitchWritesOnlyInsideItsWindow() {
		userTag("lamp", 0, 0);
		long screen = insertScreen("Timers", 2);
		// Run where it is now half past twelve: a window can't pass midnight, and hour 12 must read as 12.
		int offset = 750 - (int) (System.currentTimeMillis() / 60000 % 1440);
		TimeZone local = TimeZone.getDefault();
		TimeZone noon = TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
		TimeZone.setDefault(noon);
		// The switch's shared formatter keeps its own zone, so it is set here too and restored
		// together with the default in finally.
		ScheduleSwitchView.timeFormat.setTimeZone(noon);
		try {
			Calendar now = Calendar.getInstance();
			int day = now.get(Calendar.DAY_OF_WEEK);
			// Monday is bit 0 through Saturday bit 5, and Sunday bit 6: Calendar's MONDAY is 2,
			// giving 1 << 0, and SUNDAY is remapped to 8, giving 1 << 6; 0x7F sets all seven.
			int today = 1 << ((day == Calendar.SUNDAY ? 8 : day) - 2);
			Calendar end = (Calendar) now.clone();
			end.add(Calendar.MINUTE, 2);
			// The window runs from now to two minutes later; at 12:30 it stays inside hour 12.
			String from = hhmm(now), to = hhmm(end);
			// {day mask, start, end, written}
			Object[][] cases = {
					{today, from, to, true},
					{0x7F & ~today, from, to, false},
					{0x7F, "00:00", "00:00", false},
					{0x7F, "12:00", "12:59", true},
			};
			long[] ids = new long[cases.length];
			for (int i = 0; i < cases.length; i++) {
				// The end time goes in color, the start in background and the day mask in size,
				// and display is "true".
				ids[i] = insertObject(screen, 10018, (String) cases[i][2], (String) cases[i][1], (Integer) cases[i][0], "true");
				bind(ids[i], "output", "lamp", "");
			}
			TagManager.connectAll(ctx());
			for (int i = 0; i < cases.length; i++) {
				set("lamp", "false");
				Cursor c = ObjectHelper.getCursorById(ctx(), ids[i]);
				c.moveToFirst();
				ElementView sw = ElementView.createElement(ctx(), c);
				sw.registerTags();
				sw.update();
				assertEquals("case " + i, (Boolean) cases[i][3] ? "true" : "false", tag("lamp").getValue());
			}
		} finally {
			TimeZone.setDefault(local);
			ScheduleSwitchView.timeFormat.setTimeZone(local);
		}
	}
}
