/*
 * Robolectric tests that drive the event features from the design screens to the display. Events
 * are created either through the AddEvent tab and its bool, value and analog settings screens, or
 * by writing rows straight through TagHelper and TagValueHelper. display() then loads the stored
 * events as client items in TagManager, and set() changes user-tag values the way polling does.
 * Each test checks the state text, notifications, toasts, log rows, or the EventTab list and map
 * that follow. The tags and events must be stored before display(n) loads them, and set() only has
 * an effect after that load.
 */
package modbus.tesla.scada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.Executor;

import com.ghgande.j2mod.modbus.procimg.SimpleDigitalOut;

import modbus.tesla.client.Tag;
import modbus.tesla.client.TagManager;
import modbus.tesla.provider.EventColumns;
import modbus.tesla.provider.TagColumns;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagRecord;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.provider.TagValueRecord;
import modbus.tesla.scada.settings.AddEvent;
import modbus.tesla.scada.settings.AnalogEventTagSettings;
import modbus.tesla.scada.settings.BoolEventTagSettings;
import modbus.tesla.scada.settings.MapSettings;
import modbus.tesla.scada.settings.ValueEventTagSettings;
import modbus.tesla.client.ModbusJobsTest;
import modbus.tesla.stubs.ModbusStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Events: event definitions, detection and notification, event log, list and map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZoomButtonsShadow.class)
public class EventJobsTest {

	private MainActivity main;

	@Before
	public void startApp() {
		// AsyncTask work runs inline on the calling thread, so database loads have finished before
		// the next assertion reads the views.
		ShadowPausedAsyncTask.overrideExecutor((Executor) Runnable::run);
		main = AppStart.start();
	}

	/** Starts the activity the given one asked for last (with its intent). */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the most recent intent that `from` started; if none was started this is null and
		// the next line fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views and fragments
		// exist when it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int count(Context ctx, android.net.Uri uri, String sel) {
		// A null selection counts every row of the table.
		Cursor c = ctx.getContentResolver().query(uri, null, sel, null, null);
		return c.getCount();
	}

	/** Main › Design, tab Events: the AddEvent fragment. */
	private AddEvent openEvents() {
		main.findViewById(R.id.designbtn).performClick();
		Design design = next(main, Design.class);
		// Navigation item 1 is the Events tab; idling the looper lets its fragment attach before
		// the search.
		design.getSupportActionBar().setSelectedNavigationItem(1);
		ShadowLooper.idleMainLooper();
		for (Fragment f : design.getSupportFragmentManager().getFragments()) {
			if (f instanceof AddEvent) return (AddEvent) f;
		}
		throw new AssertionError("no events tab");
	}

	/** Options › Add event, pick type (0 bool, 1 value, 2 analog): the settings screen it opens. */
	private static <T extends Activity> T add(AddEvent events, int which, Class<T> cls) {
		// Menu id 0 is the item this handler treats as "add event"; it opens a dialog listing the
		// three event types.
		events.onOptionsItemSelected(new RoboMenuItem(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return next(events.getActivity(), cls);
	}

	private static RoboMenuItem contextItem(int id, int position) {
		// Overrides getMenuInfo so that onContextItemSelected reads the row position as if a list
		// row had been long-pressed; the view and id are left null and 0.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	/** Settings › select tag: TagProvider, tab user tags, context "select" on the tag at this position. */
	private static void pickTag(Activity settings, int position) {
		settings.findViewById(R.id.nodeid_btn).performClick();
		Intent asked = shadowOf(settings).getNextStartedActivity();
		TagProvider picker = Robolectric.buildActivity(TagProvider.class, asked).setup().get();
		picker.getSupportActionBar().setSelectedNavigationItem(1);
		ShadowLooper.idleMainLooper();
		// Context id 12 means "select" in this picker's menu, while the AddEvent menu uses the
		// same id for delete.
		fragment(picker, UdtListFragment.class).onContextItemSelected(contextItem(12, position));
		assertTrue(picker.isFinishing());
		// Hands the picker's result back to the settings screen as the framework would after
		// finish(), which fills its tag field.
		shadowOf(settings).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Settings › select on map: MapSettings opens centred on the typed position, a long press on the map returns its position. */
	private static void pickOnMap(Activity settings, double latitude, double longitude) {
		// The typed coordinates become the map's starting centre, checked to within 0.001 degrees.
		type(settings, R.id.latitude, Double.toString(latitude));
		type(settings, R.id.longitude, Double.toString(longitude));
		settings.findViewById(R.id.select_map_btn).performClick();
		Intent asked = shadowOf(settings).getNextStartedActivity();
		MapSettings map = Robolectric.buildActivity(MapSettings.class, asked).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		ShadowLooper.idleMainLooper();
		assertEquals(latitude, mapView.getMapCenter().getLatitude(), 0.001);
		assertEquals(longitude, mapView.getMapCenter().getLongitude(), 0.001);
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, with no ACTION_UP; advancing the looper by two seconds lets
		// the long-press timeout fire at pixel (40, 40).
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(map.isFinishing());
		// The pressed point is not asserted here, because it depends on the map's projection; the
		// caller only checks that a number came back.
		shadowOf(settings).receiveResult(asked, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	@Test
	public void designEventsAddEditCopyDelete() {
		// Three user tags; in the picker they sit at positions 0, 1 and 2, so pickTag(…, 0)
		// returns "door".
		tag("door", 0);
		tag("level", 2);
		tag("temp", 2);
		AddEvent events = openEvents();
		BoolEventTagSettings bool = add(events, 0, BoolEventTagSettings.class);
		// A new event starts with the default name "Event".
		assertEquals("Event", text(bool, R.id.eventname));
		type(bool, R.id.eventname, "Door");
		pickTag(bool, 0);
		assertEquals("door", text(bool, R.id.valuenodeid));
		pickOnMap(bool, 51.5, -0.12);
		// Throws NumberFormatException unless the map result put a number into the latitude field.
		Double.parseDouble(text(bool, R.id.latitude));
		type(bool, R.id.on_text, "Door open");
		bool.findViewById(R.id.view_ok).performClick();
		assertTrue(bool.isFinishing());

		ValueEventTagSettings value = add(events, 1, ValueEventTagSettings.class);
		type(value, R.id.eventname, "Level");
		pickTag(value, 1);
		((Spinner) value.findViewById(R.id.event_action)).setSelection(1);
		type(value, R.id.valueevent, "50");
		value.findViewById(R.id.view_ok).performClick();

		AnalogEventTagSettings analog = add(events, 2, AnalogEventTagSettings.class);
		type(analog, R.id.eventname, "Temp");
		pickTag(analog, 2);
		// Ticking the checkbox shows the Hi limit and text fields, as the HiHi case in the next
		// test checks.
		analog.findViewById(R.id.enablehi).performClick();
		type(analog, R.id.valuehi, "80");
		type(analog, R.id.texthi, "Hot");
		type(analog, R.id.hysteresis, "2");
		analog.findViewById(R.id.view_ok).performClick();
		assertTrue(analog.isFinishing());

		// Lets the event list reload before its rows are counted.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) events.getView().findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		// edit: a tap opens the stored event with its values
		list.performItemClick(null, 2, 0);
		AnalogEventTagSettings edit = next(events.getActivity(), AnalogEventTagSettings.class);
		assertEquals("Temp", text(edit, R.id.eventname));
		assertTrue(((CheckBox) edit.findViewById(R.id.enablehi)).isChecked());
		assertEquals("80", text(edit, R.id.valuehi));
		assertEquals("2", text(edit, R.id.hysteresis));
		type(edit, R.id.eventname, "Oven");
		edit.findViewById(R.id.view_ok).performClick();
		// The edited name appears at the same position 2 and the count is unchanged, so the edit
		// updated the existing row rather than adding one.
		Cursor c = TagHelper.getCursorByEvent(main);
		c.moveToPosition(2);
		assertEquals("Oven", c.getString(c.getColumnIndex("name")));

		// copy takes the tag and its value rows, delete removes the row at that position
		events.onContextItemSelected(contextItem(11, 0));
		c = TagHelper.getCursorByEvent(main);
		assertEquals(4, c.getCount());
		c.moveToLast();
		assertEquals("Door", c.getString(c.getColumnIndex("name")));
		Cursor texts = TagValueHelper.getCursorByTagIdAndValue(main, c.getLong(c.getColumnIndex("_id")), "true");
		assertTrue(texts.moveToFirst());
		assertEquals("Door open", texts.getString(texts.getColumnIndex("valuetext")));
		// Context id 12 deletes row 1, Level, from the tag table.
		events.onContextItemSelected(contextItem(12, 1));
		assertEquals(3, TagHelper.getCursorByEvent(main).getCount());
		assertEquals(0, count(main, TagColumns.CONTENT_URI, "name='Level'"));

		// what the screens saved is what the display's event objects read
		display(3);
		set("door", "true");
		set("temp", "83");
		assertEquals("Door open", state("Door"));
		assertEquals("Hot", state("Oven"));
	}

	@Test
	public void analogLimitThatDoesNotParseIsRefused() {
		AnalogEventTagSettings analog = add(openEvents(), 2, AnalogEventTagSettings.class);
		// The HiHi value field stays hidden until its checkbox is ticked.
		assertEquals(View.GONE, analog.findViewById(R.id.valuehihi).getVisibility());
		analog.findViewById(R.id.enablehihi).performClick();
		assertEquals(View.VISIBLE, analog.findViewById(R.id.valuehihi).getVisibility());
		type(analog, R.id.valuehihi, "ninety");
		analog.findViewById(R.id.view_ok).performClick();
		// An unparsable limit raises the hysteresis warning toast, keeps the screen open and
		// stores nothing.
		assertEquals(analog.getString(R.string.values_hys_warning), ShadowToast.getTextOfLatestToast());
		assertFalse(analog.isFinishing());
		assertEquals(0, TagHelper.getCursorByEvent(main).getCount());
	}

	// ---- detection: event tags over user tags, whose values change the way polling delivers them

	private void tag(String name, long handle) {
		TagRecord t = new TagRecord();
		t.setName(name);
		// Type 100 marks a user tag, which is not counted as an event object by display().
		t.setType(100);
		t.setHandle(handle);
		TagHelper.insertTag(main, t);
	}

	/**
	 * Stores an event tag: nodeId names the watched tag or address, type is 1 bool, 2 value or 3
	 * analog, handle is the analog limit mask, typeId holds the compared value or the hysteresis,
	 * and value is the stored last value.
	 */
	private long event(String name, String node, long type, long handle, String typeId, String value) {
		TagRecord e = new TagRecord();
		e.setName(name);
		e.setNodeId(node);
		e.setEvent(1);
		e.setType(type);
		e.setHandle(handle);
		e.setTypeId(typeId);
		e.setValue(value);
		// The insert URI ends in the new row id, which is its second path segment, after the table
		// segment.
		return Long.parseLong(TagHelper.insertTag(main, e).getPathSegments().get(1));
	}

	/**
	 * Adds a value-text row: a key such as "true", "HiHi" or "latitude", its message, and in res2
	 * the analog limit for that level.
	 */
	private void text(long tagId, String value, String text, String limit) {
		TagValueRecord v = new TagValueRecord();
		v.setTagId(tagId);
		v.setTagValue(value);
		v.setValueText(text);
		v.setRes2(limit);
		TagValueHelper.insertTagValue(main, v);
	}

	private static void set(String tagName, String value) {
		Tag t = TagManager.getTag(0L, tagName);
		// setValue followed by notifyListeners is what a poll does; idling afterwards runs the
		// work the listeners post to the main looper.
		t.setValue(value);
		t.notifyListeners();
		ShadowLooper.idleMainLooper();
	}

	private static String state(String eventName) {
		// Returns the current text of the first client item with that name, and fails if no item
		// has it.
		for (Object o : TagManager.getClientItems()) {
			modbus.tesla.view.DataObject d = (modbus.tesla.view.DataObject) o;
			if (d.getName().equals(eventName)) return d.getText();
		}
		throw new AssertionError(eventName);
	}

	/** Door (bool, at a position), Level (value equal to 50), Temp (analog Hi 80 / HiHi 90, hysteresis 2). */
	private void defineEvents() {
		tag("door", 0);
		tag("level", 2);
		tag("temp", 2);
		long door = event("Door", "door", 1, 0, "", "false");
		text(door, "true", "Door open", "");
		text(door, "false", "Door closed", "");
		// A position is stored as "latitude" and "longitude" value rows; Door is the only located
		// event, which is why the map centres on 51.5, 0.1.
		text(door, "latitude", "51.5", "");
		text(door, "longitude", "0.1", "");
		long level = event("Level", "level", 2, 1, "50", "0");
		text(level, "true", "Level reached", "");
		text(level, "false", "Level left", "");
		// Mask 3 enables HiHi (1) and Hi (2), typeId "2" is the hysteresis, and the start value is
		// 20.
		long temp = event("Temp", "temp", 3, 3, "2", "20");
		text(temp, "HiHi", "Too hot", "90");
		text(temp, "Hi", "Hot", "80");
		text(temp, "Normal", "Temp normal", "");
	}

	/** Main › Display: connects and loads the event objects. */
	private void display(int events) {
		main.findViewById(R.id.displaybtn).performClick();
		ShadowLooper.idleMainLooper();
		// Only event tags become client items; the three user tags add nothing to the count.
		assertEquals(events, TagManager.getClientItems().size());
	}

	private NotificationManager notifications() {
		return (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void detectionNotifiesOrToastsAndLogs() {
		defineEvents();
		display(3);
		set("door", "true");
		// The first notification carries the event name as its title and the value text as its
		// body, uses the warning icon, and opens EventTab when tapped.
		android.app.Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Door", n.extras.getString(android.app.Notification.EXTRA_TITLE));
		assertEquals("Door open", n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.warning, n.getSmallIcon().getResId());
		assertEquals(EventTab.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		set("door", "false");
		assertEquals(2, shadowOf(notifications()).size());
		// Returning to "false" posts a second notification with the okcheck icon.
		assertEquals(R.drawable.okcheck, shadowOf(notifications()).getAllNotifications().get(1).getSmallIcon().getResId());

		// Show mode 2 turns new events into toasts; the notification count stays at 2 from here
		// on.
		AppPreferences.setShowEvents(2);
		set("level", "49");
		set("level", "50");
		assertEquals("Level reached", ShadowToast.getTextOfLatestToast());
		set("temp", "93");
		assertEquals("Too hot", ShadowToast.getTextOfLatestToast());
		set("temp", "78");
		assertEquals("Temp normal", ShadowToast.getTextOfLatestToast());
		assertEquals(2, shadowOf(notifications()).size());

		Cursor log = main.getContentResolver().query(EventColumns.CONTENT_URI, null, null, null, "_id");
		// The five log rows are door open, door closed, level reached, too hot and temp normal;
		// level 49 adds none.
		assertEquals(5, log.getCount());
		log.moveToLast();
		assertEquals("Temp", log.getString(log.getColumnIndex("title")));
		assertEquals("Temp normal", log.getString(log.getColumnIndex("message")));
	}

	/** A bool event on a coil of the stand-in device: the display's polling raises it. */
	@Test
	public void polledCoilRaisesTheEvent() throws Exception {
		int[] ports = ModbusJobsTest.freePorts(2);
		ModbusStandIn device = new ModbusStandIn(ports[0], ports[1]);
		device.start();
		try {
			// A poll every 200 ms; the wait in the finally block is derived from this value.
			ProjectSettings.setTimeInterval(200);
			long plc = ModbusJobsTest.standInServer(main, device);
			long door = event("Door", "s=1;pt=1;o=1;dt=1;", 1, 0, "", "false");
			ContentValues onServer = new ContentValues();
			onServer.put("serverid", plc);
			// Binding the event to the server's id is what makes the display poll its node address
			// on that device.
			main.getContentResolver().update(TagColumns.CONTENT_URI, onServer, "_id=" + door, null);
			text(door, "true", "Door open", "");
			display(1);
			((SimpleDigitalOut) device.getImage().getDigitalOut(1)).set(true);
			// Waits for the log row for up to 100 × 50 ms, that is 5 s.
			for (int i = 0; i < 100 && count(main, EventColumns.CONTENT_URI, "message='Door open'") == 0; i++)
				Thread.sleep(50);
			// Exactly one row: later polls that read the same true value log nothing more.
			assertEquals(1, count(main, EventColumns.CONTENT_URI, "message='Door open'"));
		} finally {
			TagManager.disconnectAll(main);
			// Waits three poll intervals (600 ms) so polling has stopped before the device shuts
			// down.
			Thread.sleep(3 * ProjectSettings.getTimeInterval());
			device.stop();
		}
	}

	@Test
	public void eventsScreenLogListAndMap() {
		defineEvents();
		display(3);
		set("door", "true");
		set("temp", "95");
		android.app.Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		// Opens EventTab with the notification's saved intent, as a tap on the notification would.
		EventTab tab = Robolectric.buildActivity(EventTab.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		ShadowLooper.idleMainLooper();

		// log, newest first
		ListView log = (ListView) fragment(tab, EventLog.class).getView().findViewById(R.id.listview);
		// Two log rows, from door true and from temp 95, which clears 92 and goes straight to "Too
		// hot".
		assertEquals(2, log.getAdapter().getCount());
		View row = log.getAdapter().getView(0, null, log);
		// Row 0 is the newest entry.
		assertEquals("Too hot", ((TextView) row.findViewById(R.id.event_message)).getText().toString());
		// clear on confirm
		shadowOf(tab).clickMenuItem(R.id.clearevents);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the dialog empties the log table and its adapter.
		assertEquals(0, count(tab, EventColumns.CONTENT_URI, null));
		assertEquals(0, log.getAdapter().getCount());

		// list of current states, the map beside it centred on the located events; a tap on one centres the map on it
		tab.getSupportActionBar().setSelectedNavigationItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(51.5, fragment(tab, EventMap.class).mapView.getMapCenter().getLatitude(), 0.001);
		assertEquals(0.1, fragment(tab, EventMap.class).mapView.getMapCenter().getLongitude(), 0.001);
		ListView list = (ListView) fragment(tab, EventList.class).getView().findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		row = list.getAdapter().getView(0, null, list);
		assertEquals("Door open", ((TextView) row.findViewById(R.id.event_message)).getText().toString());
		list.performItemClick(row, 0, 0);
		ShadowLooper.idleMainLooper();
		// A tap on a located event switches the pager to page 2, the map, centred on that event.
		assertEquals(2, EventTab.viewPager.getCurrentItem());
		EventMap map = fragment(tab, EventMap.class);
		assertEquals(51.5, map.mapView.getMapCenter().getLatitude(), 0.01);
		EventOverlay markers = (EventOverlay) map.mapView.getOverlays().get(0);
		// Only Door has a position, so the overlay holds a single marker.
		assertEquals(1, markers.size());
	}

	private static <T extends Fragment> T fragment(ActionBarActivity a, Class<T> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Returns the first fragment of the given class; the search fails if none is attached.
			if (cls.isInstance(f)) return cls.cast(f);
		}
		throw new AssertionError(cls.getName());
	}

	// ---- analog limit and hysteresis rules (AnalogEventObject)

	private void steps(String event, String[][] steps) {
		for (String[] s : steps) {
			set(event.toLowerCase(), s[0]);
			// Each pair is a value and the state expected after it; the value goes into the
			// failure message.
			assertEquals("value " + s[0], s[1], state(event));
		}
	}

	private void analog(String name, long mask, String stored) {
		tag(name.toLowerCase(), 2);
		// The watched tag is the lowercased event name; the limits are HiHi 90, Hi 80, Lo 20, LoLo
		// 10, with hysteresis 2.
		long id = event(name, name.toLowerCase(), 3, mask, "2", stored);
		text(id, "HiHi", "HH", "90");
		text(id, "Hi", "H", "80");
		text(id, "Lo", "L", "20");
		text(id, "LoLo", "LL", "10");
		text(id, "Normal", "N", "");
	}

	@Test
	public void analogAllLimitsWithHysteresis() {
		analog("Temp", 15, "50");
		display(1);
		// Mask 15 enables all four limits. A level is entered past its limit plus 2 (81 stays N,
		// 83 gives H) and left at its limit minus 2 (79 stays H, 78 gives N). "N/A" falls back to
		// N.
		steps("Temp", new String[][] {
			{"81", "N"}, {"83", "H"}, {"91", "H"}, {"93", "HH"}, {"89", "HH"}, {"85", "H"}, {"79", "H"}, {"78", "N"},
			{"19", "N"}, {"17", "L"}, {"7", "LL"}, {"11", "LL"}, {"15", "L"}, {"21", "L"}, {"22", "N"}, {"N/A", "N"}});
		// Eight changes are logged: H, HH, H, N, L, LL, L, N; the final "N/A" leaves N unchanged
		// and logs nothing.
		assertEquals(8, count(main, EventColumns.CONTENT_URI, null));
	}

	@Test
	public void analogSomeLimitsAndStartState() {
		// Mask bits: 1 HiHi, 2 Hi, 4 Lo, 8 LoLo; 6 enables Hi and Lo.
		analog("Top", 1, "91");   // HiHi only; the start state takes no hysteresis
		analog("Low", 8, "9");    // LoLo only
		analog("Mid", 6, "81");   // Hi and Lo only
		analog("Cool", 15, "19");
		analog("New", 15, "");    // no stored value yet, as a new event has
		display(5);
		// The start state compares the stored value with the limits directly: 91 > 90 gives HH, 9
		// < 10 gives LL, 81 > 80 gives H, 19 < 20 gives L, and an empty value gives N.
		assertEquals("HH", state("Top"));
		assertEquals("LL", state("Low"));
		assertEquals("H", state("Mid"));
		assertEquals("L", state("Cool"));
		assertEquals("N", state("New"));
		// Top has no Hi limit, so at 88 it leaves HH and goes straight to N.
		steps("Top", new String[][] {{"89", "HH"}, {"88", "N"}});
		steps("Low", new String[][] {{"11", "LL"}, {"12", "N"}});
		steps("Mid", new String[][] {{"17", "L"}, {"83", "H"}});
	}
}
