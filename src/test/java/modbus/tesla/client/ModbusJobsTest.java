/*
 * Drives the app's Modbus features end to end under Robolectric. Each test starts MainActivity
 * through AppStart and then works the forms, grids and menus that a user reaches from the Tags and
 * Display buttons. The server, pointer and user-tag tests check what lands in the content
 * provider. The polling tests run a ModbusStandIn device on free loopback ports, point a TCP and
 * an RTU server row at it, bind tags and connect through Display. They then wait in real time for
 * TagManager values, device image changes or event rows. The device field is the only state shared
 * with the teardown, so devicePolledBy has to run before watched.
 */
package modbus.tesla.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.ghgande.j2mod.modbus.procimg.SimpleDigitalIn;
import com.ghgande.j2mod.modbus.procimg.SimpleDigitalOut;
import com.ghgande.j2mod.modbus.procimg.SimpleInputRegister;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import modbus.tesla.provider.EventColumns;
import modbus.tesla.provider.ServerColumns;
import modbus.tesla.provider.TagColumns;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagRecord;
import modbus.tesla.scada.AppStart;
import modbus.tesla.scada.CreateServer;
import modbus.tesla.scada.MainActivity;
import modbus.tesla.scada.ProjectSettings;
import modbus.tesla.scada.R;
import modbus.tesla.scada.ServersActivity;
import modbus.tesla.scada.TagProvider;
import modbus.tesla.scada.UdtListFragment;
import modbus.tesla.scada.settings.PointerSettings;
import modbus.tesla.scada.settings.UDTSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import modbus.tesla.stubs.ModbusStandIn;

/** Modbus jobs from the main screen: Tags (servers, addresses, user tags), connect, poll and write against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class ModbusJobsTest {
    /**
     * Set by start() before every test; each helper that looks up rows goes through its content
     * resolver.
     */
    private MainActivity main;
    /**
     * Stays null unless devicePolledBy ran, and stop() uses that null to skip the disconnect work.
     */
    private ModbusStandIn device;

    /**
     * Runs before each test, so every test begins on a fresh install with the licence already
     * accepted.
     */
    @Before
    public void start() {
        // Makes every paused AsyncTask run inline on the calling thread, so work started by a
        // click has finished when performClick returns.
        ShadowPausedAsyncTask.overrideExecutor((Executor) Runnable::run);
        main = AppStart.start();
    }

    /**
     * Tears down only the polling tests: it disconnects, waits for each poller to report, and then
     * stops the device.
     */
    @After
    public void stop() throws InterruptedException {
        if (device == null)
            return;
        TagManager.disconnectAll(main);
        // Every server that logged a connected event must also log a disconnected one. Counting
        // the two until they match makes sure no poll thread still talks to the device when it is
        // stopped.
        waitFor("polling stopped", () -> events(R.string.server_disconnected_string) == events(R.string.server_connected_string));
        device.stop();
    }

    // ---- helpers: the user's steps ----

    private TagProvider openTags() {
        // The servers button starts TagProvider, and the intent it started is replayed to build
        // and set up that activity.
        main.findViewById(R.id.serversbtn).performClick();
        return Robolectric.buildActivity(TagProvider.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the first attached fragment of the requested class from TagProvider's fragment
     * manager. It fails the test when none is attached, for example if the tab was never created.
     */
    private static <T extends Fragment> T page(TagProvider tags, Class<T> cls) {
        for (Fragment f : tags.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return cls.cast(f);
        throw new AssertionError(cls + " not shown");
    }

    /**
     * RoboMenuItem carries no menu info of its own. Overriding getMenuInfo hands
     * onContextItemSelected the list position of the pressed row, and the view and id stay null
     * and 0.
     */
    private static RoboMenuItem contextItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    private static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
    }

    /**
     * The protocol and query arguments are spinner positions, not stored values. The click on
     * R.id.login validates the form and saves the row only when the input passes.
     */
    private void fillServer(CreateServer form, String ip, int port, int protocol, int query, boolean encap, boolean function6, String name) {
        text(form, R.id.ipaddress, ip);
        text(form, R.id.port, Integer.toString(port));
        select(form, R.id.protocoltype, protocol);
        select(form, R.id.quierytype, query);
        ((CheckBox) form.findViewById(R.id.encap)).setChecked(encap);
        ((CheckBox) form.findViewById(R.id.function6)).setChecked(function6);
        text(form, R.id.display, name);
        form.findViewById(R.id.login).performClick();
    }

    /** Tags › Servers › Add, form filled and saved; returns the new row's id. */
    private long addServer(TagProvider tags, int port, int protocol, int query, boolean encap, boolean function6, String name) {
        // Menu item id 0 is the add action of the servers page; it starts CreateServer, which the
        // next line builds from the started intent.
        page(tags, ServersActivity.class).onOptionsItemSelected(new RoboMenuItem(0));
        CreateServer form = Robolectric.buildActivity(CreateServer.class, shadowOf(tags).getNextStartedActivity()).setup().get();
        fillServer(form, "127.0.0.1", port, protocol, query, encap, function6, name);
        // The form finishes only after a successful save, so a refused entry fails here before the
        // id lookup.
        assertTrue(form.isFinishing());
        return serverId(name);
    }

    private long serverId(String name) {
        try (Cursor c = main.getContentResolver().query(ServerColumns.CONTENT_URI, null, "display=?", new String[]{name}, null)) {
            // Returns -1 when no row has that display name, so a missing save shows up as an id
            // mismatch in the caller.
            return c.moveToFirst() ? c.getLong(c.getColumnIndex("_id")) : -1;
        }
    }

    private int count(android.net.Uri uri, String where, String... args) {
        try (Cursor c = main.getContentResolver().query(uri, null, where, args, null)) {
            return c.getCount();
        }
    }

    /** A Modbus TCP server row on the stand-in, as Tags › Servers saves it; returns its id. */
    public static long standInServer(Context ctx, ModbusStandIn device) {
        // Writes the same columns the Servers form saves, but straight into the provider: port in
        // "mode", the value 1 in "anonymous" and the value 0 in "policy".
        ContentValues server = new ContentValues();
        server.put("url", "127.0.0.1");
        server.put("mode", device.getPort());
        server.put("anonymous", 1);
        server.put("policy", 0);
        server.put("display", "plc");
        // The provider returns a URI whose second path segment is the new row's id.
        return Long.parseLong(ctx.getContentResolver().insert(ServerColumns.CONTENT_URI, server).getPathSegments().get(1));
    }

    /** n distinct loopback ports free at the time of the call. */
    public static int[] freePorts(int n) throws IOException {
        // Each socket binds port 0 so the system picks a free port. All n sockets stay open until
        // the last one is bound, which keeps the ports distinct. Once they are closed, nothing
        // reserves them any more.
        ServerSocket[] sockets = new ServerSocket[n];
        int[] ports = new int[n];
        for (int i = 0; i < n; i++)
            ports[i] = (sockets[i] = new ServerSocket(0)).getLocalPort();
        for (ServerSocket s : sockets)
            s.close();
        return ports;
    }

    /**
     * Polls the condition every 50 ms for up to 100 rounds, about five seconds. It then asserts
     * one final evaluation, so a condition that turns true on the last round still passes.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(what, condition.getAsBoolean());
    }

    /** Server events stored by Notifier ("... NAME: MESSAGE"). */
    private int events(int message) {
        // Matches the message text after the ": " that follows the server name, so the count
        // covers every server that logged it.
        return count(EventColumns.CONTENT_URI, "message LIKE ?", "%: " + main.getString(message));
    }

    private boolean event(int message) {
        return events(message) > 0;
    }

    /** A display object's tag: a row of the server bound to the address. */
    private void bindTag(long serverId, String address) {
        // Object id 1 and the name "value" are fixed, so each call adds one more tag row for the
        // given server and address.
        TagRecord tag = new TagRecord();
        tag.setServerId(serverId);
        tag.setObjectId(1);
        tag.setName("value");
        tag.setNodeId(address);
        TagHelper.insertTag(main, tag);
    }

    /** The tag as a display view gets it after Main › Display connected, with a listener on it. */
    private static Tag watched(long serverId, String address) {
        // TagManager.getTag returns the tag that the connect created for this server and address.
        // The empty listener is added before the test reads getValue.
        Tag tag = TagManager.getTag(serverId, address);
        tag.addListener(() -> { });
        return tag;
    }

    /** Stand-in running; a TCP server (batch reads, function 6) and an RTU server (single reads, function 16) point at it. */
    private long[] devicePolledBy(boolean withDeadServer, String... addresses) throws Exception {
        // Three ports: the device's TCP port, its RTU port, and a third that nothing listens on,
        // used for the unreachable "dead" server.
        int[] ports = freePorts(3);
        device = new ModbusStandIn(ports[0], ports[1]);
        device.start();
        // A 200 ms poll interval keeps the waits short; it is set before Display connects.
        ProjectSettings.setTimeInterval(200);
        TagProvider tags = openTags();
        // Protocol position 1, query position 0 and function 6 checked make the "tcp" row. The
        // next line uses protocol position 0 and query position 2 with function 6 unchecked for
        // "rtu".
        long tcp = addServer(tags, device.getPort(), 1, 0, false, true, "tcp");
        long rtu = addServer(tags, device.getRtuPort(), 0, 2, false, false, "rtu");
        if (withDeadServer)
            addServer(tags, ports[2], 1, 0, false, false, "dead");
        // Every address is bound on both servers, so each test checks the same reads and writes
        // through both framings.
        for (String a : addresses) {
            bindTag(tcp, a);
            bindTag(rtu, a);
        }
        // The Display button connects every server that has tags. Idling the main looper runs the
        // posted work before the connected event is checked.
        main.findViewById(R.id.displaybtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(event(R.string.server_connected_string));
        return new long[]{tcp, rtu};
    }

    // ---- jobs ----

    @Test
    public void serversAddEditDeleteAndInvalidAddressRefused() {
        TagProvider tags = openTags();
        ServersActivity servers = page(tags, ServersActivity.class);
        servers.onOptionsItemSelected(new RoboMenuItem(0));
        CreateServer form = Robolectric.buildActivity(CreateServer.class, shadowOf(tags).getNextStartedActivity()).setup().get();
        // An empty IP is refused with the combined IP/port toast, and the form stays open.
        fillServer(form, "", 502, 1, 0, false, false, "plc");
        assertEquals(main.getString(R.string.network_invalid_IP_port), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        text(form, R.id.ipaddress, "127.0.0.1");
        // A port that does not fit an int gets its own toast; with both refusals, no server row
        // exists yet.
        text(form, R.id.port, "99999999999");
        form.findViewById(R.id.login).performClick();
        assertEquals(main.getString(R.string.network_invalid_port), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, count(ServerColumns.CONTENT_URI, null));

        // Query position 2 with both check boxes set. The expected policy 1 + 2 + (2 << 2) = 11
        // shows these choices packed into one integer column.
        fillServer(form, "127.0.0.1", 1502, 1, 2, true, true, "plc");
        long id = serverId("plc");
        try (Cursor c = main.getContentResolver().query(ServerColumns.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("127.0.0.1", c.getString(c.getColumnIndex("url")));
            assertEquals(1502, c.getInt(c.getColumnIndex("mode")));
            assertEquals(1, c.getInt(c.getColumnIndex("anonymous")));
            assertEquals(1 + 2 + (2 << 2), c.getInt(c.getColumnIndex("policy")));
        }

        // Context item 3 on row 0 opens the same CreateServer form filled from that row, as the
        // port field shows.
        servers.onContextItemSelected(contextItem(3, 0));
        form = Robolectric.buildActivity(CreateServer.class, shadowOf(tags).getNextStartedActivity()).setup().get();
        assertEquals("1502", ((EditText) form.findViewById(R.id.port)).getText().toString());
        text(form, R.id.display, "press");
        form.findViewById(R.id.login).performClick();
        // The renamed row keeps its id, so saving from an edit updates the row instead of
        // inserting a new one.
        assertEquals(id, serverId("press"));

        // Context item 4 deletes the row at the given position.
        servers.onContextItemSelected(contextItem(4, 0));
        assertEquals(0, count(ServerColumns.CONTENT_URI, null));
    }

    @Test
    public void pointerSettingsReturnsTheFormattedPointer() {
        TagProvider tags = openTags();
        long id = addServer(tags, 502, 1, 0, false, false, "plc");
        ServersActivity servers = page(tags, ServersActivity.class);
        // A click on the server's grid cell starts PointerSettings for a result, and the request
        // is kept so the result can be delivered later.
        GridView grid = (GridView) servers.getView().findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult request = shadowOf(tags).getNextStartedActivityForResult();
        PointerSettings pointer = Robolectric.buildActivity(PointerSettings.class, request.intent).setup().get();

        // Slave id 0 is refused with a warning toast and no result.
        text(pointer, R.id.slaveid, "0");
        pointer.findViewById(R.id.login).performClick();
        assertEquals(main.getString(R.string.slaveid_warning), ShadowToast.getTextOfLatestToast());

        text(pointer, R.id.slaveid, "1");
        // Spinner positions map one above them in the text: point type position 2 gives pt=3, data
        // type position 0 gives dt=1, and bit position 4 gives b=3.
        select(pointer, R.id.pointtype, 2);
        text(pointer, R.id.offset, "10");
        select(pointer, R.id.datatype, 0);
        // Idles the looper so the data type's posted selection handling runs before the bit
        // spinner is set; otherwise the bit choice could be overwritten.
        ShadowLooper.idleMainLooper();
        select(pointer, R.id.bit, 4);
        pointer.findViewById(R.id.login).performClick();
        Intent result = shadowOf(pointer).getResultIntent();
        assertEquals("s=1;pt=3;o=10;dt=1;b=3;", result.getStringExtra("pointer"));

        // Reopened on that register, a coil drops the bit; reopened on the coil, an input status.
        String[][] picks = {{"0", "s=1;pt=1;o=10;dt=1;"}, {"1", "s=1;pt=2;o=10;dt=1;"}};
        // Each round opens the form from the previous result. Choosing position 0 drops the
        // register's b=3, and position 1 then gives pt=2.
        for (String[] pick : picks) {
            pointer = Robolectric.buildActivity(PointerSettings.class, new Intent(result)).setup().get();
            select(pointer, R.id.pointtype, Integer.parseInt(pick[0]));
            ShadowLooper.idleMainLooper();
            pointer.findViewById(R.id.login).performClick();
            result = shadowOf(pointer).getResultIntent();
            assertEquals(pick[1], result.getStringExtra("pointer"));
        }

        // Delivering the last result to TagProvider makes it finish with the pointer and the id of
        // the server whose cell was clicked.
        shadowOf(tags).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertTrue(tags.isFinishing());
        assertEquals("s=1;pt=2;o=10;dt=1;", shadowOf(tags).getResultIntent().getStringExtra("pointer"));
        assertEquals(id, shadowOf(tags).getResultIntent().getLongExtra("serverid", -1));
    }

    private UDTSettings openUdt(TagProvider tags) {
        return Robolectric.buildActivity(UDTSettings.class, shadowOf(tags).getNextStartedActivity()).setup().get();
    }

    @Test
    public void userTagsAddEditSelectDeleteAndDuplicateRefused() {
        TagProvider tags = openTags();
        UdtListFragment udts = page(tags, UdtListFragment.class);
        // Menu item 0 on the user-tag page opens UDTSettings, which openUdt builds from the
        // started intent.
        udts.onOptionsItemSelected(new RoboMenuItem(0));
        UDTSettings form = openUdt(tags);
        text(form, R.id.udtname, "level");
        select(form, R.id.udttype, 1);
        form.findViewById(R.id.login).performClick();
        assertTrue(form.isFinishing());
        // The saved user tag is a tag row with type 100, and the type spinner position 1 is stored
        // as handle 1.
        assertEquals(1, count(TagColumns.CONTENT_URI, "name=? AND type=100 AND handle=1", "level"));

        udts.onOptionsItemSelected(new RoboMenuItem(0));
        form = openUdt(tags);
        text(form, R.id.udtname, "level");
        // A second tag with an existing name is refused with a toast, and the form stays open.
        form.findViewById(R.id.login).performClick();
        assertEquals(main.getString(R.string.warning_tagname_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        ListView list = (ListView) udts.getView().findViewById(R.id.listview);
        // A click on the list row reopens the form filled with that tag's name; renaming it leaves
        // one "flow" row.
        list.performItemClick(null, 0, 0);
        form = openUdt(tags);
        assertEquals("level", ((EditText) form.findViewById(R.id.udtname)).getText().toString());
        text(form, R.id.udtname, "flow");
        form.findViewById(R.id.login).performClick();
        assertEquals(1, count(TagColumns.CONTENT_URI, "name=? AND type=100", "flow"));

        // Context item 12 picks the user tag: TagProvider finishes and returns the tag's name as
        // its "pointer" extra.
        udts.onContextItemSelected(contextItem(12, 0));
        assertTrue(tags.isFinishing());
        assertEquals("flow", shadowOf(tags).getResultIntent().getStringExtra("pointer"));

        // Context item 11 deletes the row, which leaves no user tags.
        udts.onContextItemSelected(contextItem(11, 0));
        assertEquals(0, count(TagColumns.CONTENT_URI, "type=100"));
    }

    @Test
    public void connectAndPollReadsEveryPointTypeAndARegisterBit() throws Exception {
        // One pointer per point type 1 to 4. The last two read bits 15 and 1 of the same holding
        // register at offset 5.
        String coil = "s=1;pt=1;o=1;dt=1;", input = "s=1;pt=2;o=2;dt=1;", holding = "s=1;pt=3;o=3;dt=2;",
                inputRegister = "s=1;pt=4;o=4;dt=3;", bit15 = "s=1;pt=3;o=5;dt=1;b=15;", bit1 = "s=1;pt=3;o=5;dt=1;b=1;";
        long[] servers = devicePolledBy(false, coil, input, holding, inputRegister, bit15, bit1);
        ((SimpleDigitalOut) device.getImage().getDigitalOut(1)).set(true);
        ((SimpleDigitalIn) device.getImage().getDigitalIn(2)).set(true);
        device.getImage().getRegister(3).setValue(1234);
        ((SimpleInputRegister) device.getImage().getInputRegister(4)).setValue(-7);
        // 0x8005 has bits 15, 2 and 0 set. The b=15 tag must read "true" and the b=1 tag "false".
        device.getImage().getRegister(5).setValue(0x8005);
        // The same six reads are checked through both servers, so batch reads and single reads
        // must agree.
        for (long server : servers) {
            Tag[] t = {watched(server, coil), watched(server, input), watched(server, holding),
                    watched(server, inputRegister), watched(server, bit15), watched(server, bit1)};
            waitFor("values read", () -> t[0].getValue().equals("true") && t[1].getValue().equals("true")
                    && t[2].getValue().equals("1234") && t[3].getValue().equals("-7")
                    && t[4].getValue().equals("true") && t[5].getValue().equals("false"));
        }
    }

    @Test
    public void writesWithFunction6And16ReachTheDevice() throws Exception {
        String register = "s=1;pt=3;o=10;dt=2;", coil = "s=1;pt=1;o=12;dt=1;";
        long[] servers = devicePolledBy(false, register, coil);
        Tag viaTcp = watched(servers[0], register), viaRtu = watched(servers[1], register);
        // Waits for the RTU server's first poll to read the register as 0 before any write, so the
        // writes that follow are not mistaken for initial values.
        waitFor("first read", () -> viaRtu.getValue().equals("0"));

        // The TCP row has function 6 checked, so this write goes out as function 6. The RTU row
        // has it unchecked, so its write uses function 16.
        assertTrue(TagManager.writeValue(viaTcp, "4321"));
        waitFor("function 6 write", () -> device.getImage().getRegister(10).getValue() == 4321);
        assertTrue(TagManager.writeValue(viaRtu, "99"));
        waitFor("function 16 write", () -> device.getImage().getRegister(10).getValue() == 99);
        // A coil write with "true" must set the device's digital output 12.
        assertTrue(TagManager.writeValue(watched(servers[0], coil), "true"));
        waitFor("coil write", () -> device.getImage().getDigitalOut(12).isSet());
    }

    @Test
    public void stoppedDeviceLosesTheConnectionAndARestartRestoresIt() throws Exception {
        String register = "s=1;pt=3;o=3;dt=2;";
        long[] servers = devicePolledBy(false, register);
        Tag tag = watched(servers[0], register);
        device.getImage().getRegister(3).setValue(5);
        waitFor("read", () -> tag.getValue().equals("5"));

        // Stopping the device must produce a lost-connection event. Starting it on the same ports
        // must produce a restore event and resume reading new values.
        device.stop();
        waitFor("connection lost", () -> event(R.string.lost_connection_string));
        device.start();
        waitFor("connection restored", () -> event(R.string.restore_connection_string));
        device.getImage().getRegister(3).setValue(6);
        waitFor("read again", () -> tag.getValue().equals("6"));
    }

    @Test
    public void refusedAddressIsSkippedAndAnUnreachableServerIsNotPolled() throws Exception {
        // The device refuses offset 500 with an exception response, as ModbusProtocolTest shows,
        // while offset 3 reads normally.
        String good = "s=1;pt=3;o=3;dt=2;", refused = "s=1;pt=3;o=500;dt=2;";
        long[] servers = devicePolledBy(true, good, refused);
        // The "dead" server's port has no listener, so connecting logs a cannot-connect event, and
        // TagManager holds no tag for it.
        assertTrue(event(R.string.cannot_connect_string));
        assertEquals(null, TagManager.getTag(serverId("dead"), good));

        device.getImage().getRegister(3).setValue(42);
        for (long server : servers) {
            Tag ok = watched(server, good), skipped = watched(server, refused);
            waitFor("good address read", () -> ok.getValue().equals("42"));
            // The refused address stays "N/A" while the good address on the same server updates to
            // 42.
            assertEquals("N/A", skipped.getValue());
        }
        // An exception response for one address is not treated as a lost connection.
        assertFalse(event(R.string.lost_connection_string));
    }
}
