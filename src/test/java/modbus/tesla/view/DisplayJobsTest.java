package modbus.tesla.view;

import static modbus.tesla.scada.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.simplemjpeg.MjpegView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executor;

import modbus.tesla.client.Tag;
import modbus.tesla.client.TagManager;
import modbus.tesla.provider.ObjectColumns;
import modbus.tesla.provider.ScreenColumns;
import modbus.tesla.provider.TagColumns;
import modbus.tesla.provider.TagValueColumns;
import modbus.tesla.scada.AppPreferences;
import modbus.tesla.scada.AppStart;
import modbus.tesla.scada.DisplayScreens;
import modbus.tesla.scada.EventTab;
import modbus.tesla.scada.MainActivity;
import modbus.tesla.scada.ProjectSettings;
import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;
import modbus.tesla.stubs.MjpegCameraServer;
import modbus.tesla.client.ModbusJobsTest;
import modbus.tesla.stubs.ModbusStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the runtime display, from MainActivity › Display, then the view rules. */
@RunWith(RobolectricTestRunner.class)
public class DisplayJobsTest {

	/** Every typeid ObjectView.fromCursor builds. */
	private static final int[] TYPES = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 22,
		23, 24, 25, 26, 27, 28, 29, 30, 31, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 45, 46, 47, 48, 49 };

	/**
	 * Set fresh in start(); its content resolver takes every row insert and its Display button is
	 * what openDisplay clicks.
	 */
	private MainActivity main;
	/**
	 * Null until openDisplay runs; stop() tears down only the controller stored here, so a test
	 * that reopens the display leaves the latest one for stop().
	 */
	private ActivityController<DisplayScreens> display;

	@Before
	public void start() {
		// Runs AsyncTasks inline on the calling thread, so the connect task behind the Display
		// button has finished when openDisplay idles the looper and reads the started intent.
		ShadowPausedAsyncTask.overrideExecutor((Executor) Runnable::run);
		DisplayScreens.autoRotate = false;   // static: a page build that failed in an earlier test leaves it set
		// Returns the started MainActivity that the row helpers and openDisplay use.
		main = AppStart.start();
		// The hide flag outlives an activity, as the runtime menu test shows, so each test begins
		// with the action bar showing.
		AppPreferences.setHideActionBar(false);
	}

	@After
	public void stop() {
		// Tests that never open the display leave the field null and have nothing to tear down.
		if (display != null)
			display.pause().stop().destroy();
	}

	// ---- rows as the design screens store them ----

	private long insert(Uri uri, ContentValues v) {
		// The provider answers with the new row's URI; parseId takes its trailing id, which the
		// tests then use as screen id, object id or view id.
		return ContentUris.parseId(main.getContentResolver().insert(uri, v));
	}

	/** type 0 general, 1 popup, 2 script (column orientation) */
	private long screen(String name, int type) {
		// The screen type goes into the orientation column, so the landscape choice in the first
		// test comes from ProjectSettings, not from this row.
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("orientation", type);
		v.put("backgroundcolor", "255,255,255,255");
		v.put("backgroundimage", "");
		v.put("size", 0);
		return insert(ScreenColumns.CONTENT_URI, v);
	}

	/**
	 * Every object gets the same 100 by 50 box at 10,20, so the touch coordinates in the tests,
	 * such as x 90 or 95, fall inside the view near its right edge.
	 */
	private long object(long screenId, int typeid, String display, int size) {
		ContentValues v = new ContentValues();
		v.put("screenid", screenId);
		v.put("typeid", typeid);
		v.put("posx", 10);
		v.put("posy", 20);
		v.put("width", 100);
		v.put("height", 50);
		v.put("name", "Obj" + typeid);
		v.put("color", "255,0,255,0");
		v.put("backgroundcolor", "255,130,130,130");
		v.put("size", size);
		v.put("display", display);
		v.put("res1", 0);
		v.put("res2", "");
		return insert(ObjectColumns.CONTENT_URI, v);
	}

	/** An internal tag (server 0, type 100); handle 0 boolean, 1 whole number, 2 decimal. */
	private void internalTag(String name, int handle) {
		// The nodeid of a value row refers to the name given here, which is also the name tag()
		// looks up under server 0.
		ContentValues v = new ContentValues();
		v.put("serverid", 0);
		v.put("type", 100);
		v.put("name", name);
		v.put("handle", handle);
		v.put("objectid", 0);
		v.put("nodeid", "");
		v.put("subscriptionid", "0");
		v.put("event", 0);
		v.put("tagmax", 0);
		v.put("tagmin", 0);
		insert(TagColumns.CONTENT_URI, v);
	}

	/** The object's "value" tag row pointing at an internal tag; scaled maps lolo..hihi onto tagmin..tagmax. */
	private long bind(long objectId, String tagName, boolean scaled, long lolo, long hihi, long min, long max) {
		// Worked example: lolo 0, hihi 1000, tagmin 0, tagmax 100 with res1 set shows a stored 125
		// as 12.5 and stores 1000 for a shown 100.
		ContentValues v = new ContentValues();
		v.put("serverid", 0);
		v.put("objectid", objectId);
		v.put("name", "value");
		v.put("nodeid", tagName);
		v.put("type", 0);
		v.put("handle", 0);
		v.put("event", 0);
		v.put("lolo", lolo);
		v.put("hihi", hihi);
		v.put("tagmin", min);
		v.put("tagmax", max);
		v.put("res1", scaled ? 1 : 0);
		return insert(TagColumns.CONTENT_URI, v);
	}

	private long bind(long objectId, String tagName) {
		return bind(objectId, tagName, false, 0, 0, 0, 0);
	}

	/**
	 * Worked example: a row with tagvalue "true" and res2 "5" makes a selector write 5, and its
	 * valuetext is what a state web view loads.
	 */
	private void tagValue(long tagRowId, String value, String text, String number) {
		ContentValues v = new ContentValues();
		v.put("tagid", tagRowId);
		v.put("tagvalue", value);
		v.put("valuetext", text);
		v.put("res2", number);
		insert(TagValueColumns.CONTENT_URI, v);
	}

	private static Tag tag(String name) {
		return TagManager.getTag(0L, name);
	}

	/** Main › Display: the connect task runs, then DisplayScreens starts with the intent it was given. */
	private DisplayScreens openDisplay() {
		// The click starts the connect task, and the idle lets the start of DisplayScreens run; if
		// no activity was started, started is null and the next line throws.
		main.findViewById(R.id.displaybtn).performClick();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(DisplayScreens.class.getName(), started.getComponent().getClassName());
		// setup runs create, start, resume and the first layout, and the second idle lets posted
		// work, such as page building, finish before the test looks up views.
		display = Robolectric.buildActivity(DisplayScreens.class, started).setup();
		ShadowLooper.idleMainLooper();
		return display.get();
	}

	/**
	 * The event goes straight to the view, so x and y are in the view's own coordinates; recycle
	 * hands the event back to the pool once the view has handled it.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * getDeclaredField sees only fields declared on the runtime class itself, so this reaches
	 * private MjpegView fields but not inherited ones.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	// ---- jobs ----

	@Test
	public void screensFromTheProviderOpenAndListOrSwipeSwitchThemFromTheStartScreen() {
		// The popup screen sits between the two general screens, so the list count of 2 and index
		// 1 for Pumps show that popups are left out of navigation.
		long a = screen("Boiler", 0);
		screen("Alarm popup", 1);
		long b = screen("Pumps", 0);
		object(a, 1, "0", 0);
		object(b, 1, "0", 0);
		object(b, 1, "0", 0);
		// Start screen 1 counts general screens only, which is why the pager opens at index 1.
		ProjectSettings.setStartScreen(1);
		ProjectSettings.setOrientation(1);   // as Settings saves it; 0 (portrait) is the default

		DisplayScreens screens = openDisplay();
		ActionBar bar = screens.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		assertEquals(2, bar.getNavigationItemCount());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screens.getRequestedOrientation());
		assertEquals(1, screens.getViewPager().getCurrentItem());
		assertEquals(1, bar.getSelectedNavigationIndex());

		// A list choice moves the pager, and a settled pager moves the list selection back, so the
		// two stay in step both ways.
		screens.onNavigationItemSelected(0, 0);
		assertEquals(0, screens.getViewPager().getCurrentItem());
		screens.getViewPager().setCurrentItem(1);   // what a finished swipe does
		assertEquals(1, bar.getSelectedNavigationIndex());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)   // as StartApp draws: the picture is decoded from its file
	public void everyObjectTypeIsCreatedAndShowsItsTag() throws Exception {
		// A decimal internal tag is enough here, because each object only has to build and bind,
		// not to change its tag.
		long s = screen("All", 0);
		internalTag("level", 2);
		// The picture object is given the file name only and resolves it against picturesDir, so
		// the file must exist there before the display opens.
		new File(StoragePaths.picturesDir).mkdirs();
		try (FileOutputStream out = new FileOutputStream(StoragePaths.picturesDir + "pic.png")) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		long edit = 0, web = 0, camera = 0, image = 0;
		for (int type : TYPES) {
			// Port 1 on the loopback is the same address the unreachable camera test treats as
			// down, so building the camera object must not depend on a live stream.
			String display = type == 9 ? "pic.png" : type == 45 ? "http://127.0.0.1/page.html" : type == 49 ? "http://127.0.0.1:1/video" : "0";
			long id = object(s, type, display, 0);
			if (type == 3 || type == 7 || type == 8 || type == 24 || type == 39 || type == 43 || type == 46) {   // the two value rows their settings write
				long row = bind(id, "level");
				tagValue(row, "false", "Off", "0");
				tagValue(row, "true", "On", "1");
			}
			if (type == 6) edit = id;
			if (type == 45) web = id;
			if (type == 49) camera = id;
			if (type == 9) image = id;
		}
		DisplayScreens screens = openDisplay();
		// The edit field's parent is the page layout, and comparing its child count with
		// TYPES.length shows that each listed type gave exactly one view.
		ViewGroup page = (ViewGroup) screens.findViewById((int) edit).getParent();
		assertEquals(TYPES.length, page.getChildCount());
		assertTrue(screens.findViewById((int) camera) instanceof MjpegView);
		// A width of 40 matches the PNG written above, which proves the drawable was decoded from
		// that file and not from a placeholder.
		assertEquals(40, ((BitmapDrawable) ((ImageView) screens.findViewById((int) image)).getDrawable()).getBitmap().getWidth());
		assertEquals("http://127.0.0.1/page.html", shadowOf((WebView) screens.findViewById((int) web)).getLastLoadedUrl());
	}

	@Test
	public void jumpButtonSwitchesScreenAndCallPopupOpensThePopupScreen() {
		long first = screen("First", 0);
		screen("Second", 0);
		long popup = screen("Help", 1);
		// Display "1" on the jump button names the target screen index, which the pager check
		// after the click confirms.
		long jump = object(first, 11, "1", 0);
		long call = object(first, 38, "0", 0);
		object(popup, 1, "0", 0);
		object(popup, 1, "0", 0);

		DisplayScreens screens = openDisplay();
		screens.findViewById((int) jump).performClick();
		assertEquals(1, screens.getViewPager().getCurrentItem());

		screens.getViewPager().setCurrentItem(0);
		screens.findViewById((int) call).performClick();
		// The popup is shown as a dialog whose title is the screen name and whose layout holds the
		// popup screen's two objects.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Help", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.layout)).getChildCount());
	}

	@Test
	public void switchingControlsWriteTheirTag() {
		long s = screen("Controls", 0);
		String[] names = { "click", "pressed", "toggle", "light", "image" };
		// Types 4 and 5 act on click and on press; 3, 27 and 43 switch on click, so from the
		// starting state each first click writes true.
		int[] types = { 4, 5, 3, 27, 43 };
		long[] ids = new long[types.length];
		for (int i = 0; i < types.length; i++) {
			internalTag(names[i], 0);
			ids[i] = object(s, types[i], "0", 0);
			long row = bind(ids[i], names[i]);
			tagValue(row, "false", "Off", "0");   // the settings of toggle, selector and image button write both rows
			tagValue(row, "true", "On", "1");
		}
		DisplayScreens screens = openDisplay();

		screens.findViewById((int) ids[0]).performClick();
		assertEquals("true", tag("click").getValue());
		View pressed = screens.findViewById((int) ids[1]);
		touch(pressed, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals("true", tag("pressed").getValue());
		touch(pressed, MotionEvent.ACTION_UP, 5, 5);
		assertEquals("false", tag("pressed").getValue());
		// A cancel must release the tag just as an up does, or a scroll that steals the gesture
		// would leave it stuck at true.
		touch(pressed, MotionEvent.ACTION_DOWN, 5, 5);
		touch(pressed, MotionEvent.ACTION_CANCEL, 5, 5);   // a gesture taken over by the parent releases too
		assertEquals("false", tag("pressed").getValue());
		for (int i = 2; i < 5; i++) {
			screens.findViewById((int) ids[i]).performClick();
			assertEquals(names[i], "true", tag(names[i]).getValue());
		}
	}

	@Test
	public void valueControlsWriteTheirTag() {
		long s = screen("Values", 0);
		for (String n : new String[] { "selector", "slider", "counter", "setpoint" })
			internalTag(n, 2);
		internalTag("text", 1);
		long selector = object(s, 24, "0", 0);
		long row = bind(selector, "selector");
		tagValue(row, "false", "Off", "0");
		// Touching near the right edge picks the "true" row, and its res2 number 5 is written;
		// decimal tags hold it as "5.0".
		tagValue(row, "true", "On", "5");
		long slider = object(s, 22, "0", 0);
		bind(slider, "slider", true, 0, 1000, 0, 100);
		long counter = object(s, 23, "2", 0);
		bind(counter, "counter");
		long edit = object(s, 6, "0", 0);
		bind(edit, "setpoint");
		long string = object(s, 40, "8", 0);
		bind(string, "text");
		DisplayScreens screens = openDisplay();

		touch(screens.findViewById((int) selector), MotionEvent.ACTION_UP, 90, 10);
		assertEquals("5.0", tag("selector").getValue());
		// y 0 is the top of the lever and means tagmax 100, which the scaled row writes as raw
		// hihi 1000.
		touch(screens.findViewById((int) slider), MotionEvent.ACTION_UP, 90, 0);   // top of the lever = max
		assertEquals("1000.0", tag("slider").getValue());
		View count = screens.findViewById((int) counter);
		touch(count, MotionEvent.ACTION_DOWN, 95, 10);   // right quarter: + step 2
		touch(count, MotionEvent.ACTION_UP, 50, 10);     // middle: write
		assertEquals("2.0", tag("counter").getValue());

		// A decimal tag stores 42 as "42.0", while a whole-number tag, as in the next test, keeps
		// "7".
		EditText field = (EditText) screens.findViewById((int) edit);
		field.requestFocus();
		field.setText("42");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("42.0", tag("setpoint").getValue());

		// An edit string needs a Modbus register: an internal tag refuses it and a toast says so.
		EditText text = (EditText) screens.findViewById((int) string);
		text.requestFocus();
		text.setText("ABC");
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Losing focus after the Done action must not write a second time or replace the refusal
		// with another toast.
		text.clearFocus();
		assertEquals(main.getString(R.string.cannot_write_string), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editStringWritesItsTextIntoModbusRegisters() throws Exception {
		// Two free ports, because ModbusStandIn listens for Modbus/TCP on the first and RTU over
		// TCP on the second.
		int[] ports = ModbusJobsTest.freePorts(2);
		ModbusStandIn device = new ModbusStandIn(ports[0], ports[1]);
		device.start();
		try {
			long serverId = ModbusJobsTest.standInServer(main, device);
			long s = screen("Recipe", 0);
			long string = object(s, 40, "4", 0);
			ContentValues row = new ContentValues();
			row.put("serverid", serverId);
			row.put("objectid", string);
			row.put("name", "value");
			row.put("nodeid", "s=1;pt=3;o=10;dt=2;");
			insert(TagColumns.CONTENT_URI, row);
			// Register 12 starts at 99, so reading 0 there afterwards shows the write zeroed the
			// rest of the length and did not just leave it.
			device.getImage().getRegister(12).setValue(99);
			DisplayScreens screens = openDisplay();

			EditText text = (EditText) screens.findViewById((int) string);
			text.requestFocus();
			text.setText("AB");
			// The write goes to the device off the main thread, so the check polls with await
			// instead of reading once.
			text.onEditorAction(EditorInfo.IME_ACTION_DONE);
			// one char a register, the rest of the length zeroed
			assertTrue(await(() -> device.getImage().getRegister(10).getValue() == 'A'
				&& device.getImage().getRegister(11).getValue() == 'B' && device.getImage().getRegister(12).getValue() == 0));
		} finally {
			// Stopping in finally frees both ports even when an assertion fails.
			device.stop();
		}
	}

	@Test
	public void editValueWithTextThatDoesNotParseMakesTheInternalTagNA() {
		long s = screen("Edit", 0);
		internalTag("count", 1);
		long edit = object(s, 6, "0", 0);
		bind(edit, "count");
		DisplayScreens screens = openDisplay();
		EditText field = (EditText) screens.findViewById((int) edit);
		field.requestFocus();
		field.setText("7");
		// Losing focus commits the text just as the Done action does.
		field.clearFocus();
		assertEquals("7", tag("count").getValue());
		field.requestFocus();
		// Text that does not parse is not refused as in the scaling test; the internal tag takes
		// "N/A" instead.
		field.setText("seven");
		field.clearFocus();
		assertEquals("N/A", tag("count").getValue());
	}

	@Test
	public void periodicRefreshRedrawsChangedValues() throws Exception {
		long s = screen("Refresh", 0);
		internalTag("temp", 2);
		long edit = object(s, 6, "0", 0);
		bind(edit, "temp");
		// Sets the refresh period short so the redraw of an off-screen change falls within await's
		// polling.
		ProjectSettings.setTimeInterval(100);
		DisplayScreens screens = openDisplay();
		EditText field = (EditText) screens.findViewById((int) edit);

		TagManager.writeValue(tag("temp"), "21.5");   // a poll or script changes the tag off screen
		assertTrue(await(() -> field.getText().toString().equals("21.5")));
	}

	@Test
	public void runtimeMenuOpensEventsAndHidesTheActionBarAcrossStarts() {
		screen("Only", 0);
		DisplayScreens screens = openDisplay();
		// Menu item 0 starts EventTab, item 1 toggles the action bar and saves the choice in
		// AppPreferences.
		shadowOf(screens).clickMenuItem(0);
		assertEquals(EventTab.class.getName(), shadowOf(screens).getNextStartedActivity().getComponent().getClassName());

		shadowOf(screens).clickMenuItem(1);
		assertFalse(screens.getSupportActionBar().isShowing());
		assertTrue(AppPreferences.isHideActionBar());
		display.pause().stop().destroy();

		// The reopened display reads the saved flag on start, so the bar stays hidden across
		// starts until item 1 is chosen again.
		assertFalse(openDisplay().getSupportActionBar().isShowing());
		shadowOf(display.get()).clickMenuItem(1);
		assertTrue(display.get().getSupportActionBar().isShowing());
		assertFalse(AppPreferences.isHideActionBar());
	}

	@Test
	public void backAsksAndStopsTheDisplay() {
		screen("Only", 0);
		DisplayScreens screens = openDisplay();
		// Returning true shows that the back key is consumed and only asks, with no finish yet.
		assertTrue(screens.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.stop_display_title), shadowOf(ask).getTitle().toString());
		// Negative cancels: the dialog closes and the display keeps running; only the positive
		// button finishes it.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ask.isShowing());
		assertFalse(screens.isFinishing());

		screens.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screens.isFinishing());
	}

	@Test
	public void ipCameraShowsFramesFromTheCamera() throws Exception {
		MjpegCameraServer camera = new MjpegCameraServer(0);
		try {
			long s = screen("Camera", 0);
			long id = object(s, 49, camera.url(), MjpegCameraServer.HEIGHT);
			DisplayScreens screens = openDisplay();
			MjpegView view = (MjpegView) screens.findViewById((int) id);
			assertEquals(MjpegCameraServer.HEIGHT, view.displayHeight);
			// frame becomes non-null only once a JPEG part has been read from the stream, which
			// happens on another thread, hence the poll; a reflection failure is turned into an
			// AssertionError.
			assertTrue(await(() -> {
				try {
					return field(view, "frame") != null;
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}));
		} finally {
			camera.stop();
		}
	}

	@Test
	public void ipCameraThatCannotBeReachedOrRefusesShowsNothing() throws Exception {
		MjpegCameraServer camera = new MjpegCameraServer(0);
		try {
			long s = screen("Camera", 0);
			// Port 1 on the loopback is taken as a camera that cannot be reached.
			long down = object(s, 49, "http://127.0.0.1:1/video", 48);
			long locked = object(s, 49, camera.url().replace("/video", "/private"), 48);
			DisplayScreens screens = openDisplay();
			for (long id : new long[] { down, locked }) {
				MjpegView view = (MjpegView) screens.findViewById((int) id);
				// Neither a refused connection nor a 401 may leave an open stream or a running
				// reader behind.
				assertNull(field(view, "stream"));
				assertFalse((Boolean) field(view, "running"));
			}
		} finally {
			camera.stop();
		}
	}

	@Test
	public void voiceInputWritesTheFirstSpokenNumber() {
		long s = screen("Voice", 0);
		internalTag("speed", 2);
		long voice = object(s, 33, "Speed", 0);
		bind(voice, "speed", true, 0, 1000, 0, 100);
		DisplayScreens screens = openDisplay();
		screens.findViewById((int) voice).performClick();
		Bundle results = new Bundle();
		// "fast" does not parse, so "12,5" is the first number, with a comma as the decimal mark;
		// 12.5 on 0..100 maps onto 0..1000 as 125.0.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("fast", "12,5")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		assertEquals("125.0", tag("speed").getValue());
	}

	// ---- rules the views rest on ----

	@Test
	public void scalingMapsAndClampsBothWays() {
		long s = screen("Scale", 0);
		internalTag("flow", 2);
		internalTag("inverse", 2);
		long edit = object(s, 6, "0", 0);
		bind(edit, "flow", true, 0, 100, 0, 10);
		long reversed = object(s, 6, "0", 0);
		// lolo above hihi reverses the map: 10 * (25 - 100) / (0 - 100) gives 7.5 for a stored 25.
		bind(reversed, "inverse", true, 100, 0, 0, 10);
		DisplayScreens screens = openDisplay();
		EditText field = (EditText) screens.findViewById((int) edit);
		EditText other = (EditText) screens.findViewById((int) reversed);

		// 150 lies past hihi 100, so the shown value is held at tagmax 10 rather than computed as
		// 15.
		TagManager.writeValue(tag("flow"), "150");     // above hihi: clamped to 10
		TagManager.writeValue(tag("inverse"), "25");   // lolo above hihi: 25 maps to 7.5
		ShadowLooper.idleMainLooper();
		assertTrue(await(() -> field.getText().toString().equals("10") && other.getText().toString().equals("7.5")));

		field.requestFocus();
		field.setText("2.5");
		field.clearFocus();
		assertEquals("25.0", tag("flow").getValue());     // written unscaled
		field.requestFocus();
		// 20 lies outside tagmin..tagmax 0..10, so nothing is written and the field shows the
		// current value again.
		field.setText("20");                             // outside tagmin..tagmax: refused, value shown again
		field.clearFocus();
		assertEquals("25.0", tag("flow").getValue());
		assertEquals("2.5", field.getText().toString());
	}

	@Test
	public void stateViewsChooseByValueAndPolarity() {
		long s = screen("States", 0);
		internalTag("alarm", 0);
		long normal = object(s, 26, "0", 0);
		bind(normal, "alarm");
		long inverted = object(s, 26, "1", 0);
		bind(inverted, "alarm");
		// Size 1 here is used to pick the louver form of type 47, whose alpha shows the state.
		long louvers = object(s, 47, "0", 1);
		bind(louvers, "alarm");
		long web = object(s, 46, "0", 0);
		long row = bind(web, "alarm");
		// The valuetext of the row whose tagvalue matches the tag is the URL the web view loads.
		tagValue(row, "false", "http://127.0.0.1/ok.html", "0");   // the two URLs its settings write
		tagValue(row, "true", "http://127.0.0.1/alarm.html", "1");
		DisplayScreens screens = openDisplay();
		View label = screens.findViewById((int) normal);
		View label2 = screens.findViewById((int) inverted);
		ImageView louver = (ImageView) screens.findViewById((int) louvers);
		WebView page = (WebView) screens.findViewById((int) web);

		TagManager.writeValue(tag("alarm"), "true");
		assertTrue(await(() -> label.getVisibility() == View.VISIBLE && label2.getVisibility() == View.INVISIBLE));
		assertEquals(255, louver.getImageAlpha());
		assertEquals("http://127.0.0.1/alarm.html", shadowOf(page).getLastLoadedUrl());
		TagManager.writeValue(tag("alarm"), "false");
		assertTrue(await(() -> label.getVisibility() == View.INVISIBLE && label2.getVisibility() == View.VISIBLE));
		assertEquals("http://127.0.0.1/ok.html", shadowOf(page).getLastLoadedUrl());
		// With N/A the louver dims to 127 and the normal label is visible, the same state as for
		// true.
		TagManager.writeValue(tag("alarm"), "maybe");   // a boolean tag turns other text into N/A: dimmed
		assertTrue(await(() -> louver.getImageAlpha() == 127 && label.getVisibility() == View.VISIBLE));
	}
}
