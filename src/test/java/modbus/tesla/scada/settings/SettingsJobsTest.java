/*
 * Exercises the project Settings screen and the jobs reached from it, all starting from the main
 * activity that @Before starts. Settings is always opened from the intent the main screen's button
 * starts, and its results are read back through ProjectSettings.loadSettings, the "settings"
 * shared preferences and the provider tables. The download tests point the app at a local HTTP
 * server through system properties, wait on the form's downloadTask field and then idle the main
 * looper so the result toast is shown. Other tests cover the admin-password gate on the main
 * buttons, clearing the project, the no-network case, the deactivate menu item, the file picker
 * and the form's validation. Any DownloadServer a test starts is stopped after it.
 */
package modbus.tesla.scada.settings;

import static modbus.tesla.scada.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import modbus.tesla.provider.ObjectColumns;
import modbus.tesla.provider.ScreenColumns;
import modbus.tesla.provider.ScreenHelper;
import modbus.tesla.provider.TagColumns;
import modbus.tesla.scada.AppPreferences;
import modbus.tesla.scada.AppStart;
import modbus.tesla.scada.Design;
import modbus.tesla.scada.FileSelectActivity;
import modbus.tesla.scada.MainActivity;
import modbus.tesla.scada.ProjectSettings;
import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;
import modbus.tesla.stubs.DownloadServer;
import modbus.tesla.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Project settings jobs, from MainActivity > Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The files the local download server serves. JUnit creates this folder before each test and
     * deletes it afterwards.
     */
    @Rule public TemporaryFolder served = new TemporaryFolder();

    private Application app;
    private MainActivity main;
    /**
     * Set only by the test that serves files, so stopServer checks for null first.
     */
    private DownloadServer server;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // formValidationBranches expects getReserved1() to read 0 after a cancel, so the value is
        // set before the app starts.
        ProjectSettings.setReserved1(0); // statics start clear in a new process
        main = AppStart.start();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper, such as work posted by clicks and
        // results posted by background tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Main > button: returns the activity it opens (null when none). */
    private Intent clickMain(int button) {
        // getNextStartedActivity() returns and removes the last started intent. null means the
        // click started nothing, for example because a password dialog appeared instead.
        main.findViewById(button).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private Settings openSettings() {
        // Asserts that the button targets Settings, then builds the activity from that same intent
        // so any extras reach the form.
        Intent open = clickMain(R.id.settingsbtn);
        assertEquals(Settings.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(Settings.class, open).setup().get();
    }

    private static void text(Settings s, int id, String value) {
        ((EditText) s.findViewById(id)).setText(value);
    }

    private static String text(Settings s, int id) {
        return ((EditText) s.findViewById(id)).getText().toString();
    }

    private static int selected(Settings s, int id) {
        return ((Spinner) s.findViewById(id)).getSelectedItemPosition();
    }

    /**
     * Takes the AlertDialog shown last, presses the given button and idles so the button's handler
     * finishes before the caller checks anything.
     */
    private static void clickDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * A query with no projection and no selection arguments. where may be null to count every row,
     * and the cursor is closed before the count is returned.
     */
    private int count(android.net.Uri uri, String where) {
        Cursor c = app.getContentResolver().query(uri, null, where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void formSavesProjectSettingsAndShowsThemAgain() {
        // Two screens give the start-screen spinner a second entry, so index 1 can be selected.
        ScreenHelper.insertScreen(app, "Boiler", 0, "255,0,0,0", "");
        ScreenHelper.insertScreen(app, "Pumps", 0, "255,0,0,0", "");
        Settings s = openSettings();
        ((Spinner) s.findViewById(R.id.spinner_startscreen)).setSelection(1);
        ((Spinner) s.findViewById(R.id.spinner_orientation)).setSelection(1);
        ((Spinner) s.findViewById(R.id.spinner_designdim)).setSelection(5);
        ((Spinner) s.findViewById(R.id.spinner_displaydim)).setSelection(7);
        ((Spinner) s.findViewById(R.id.spinner_showevents)).setSelection(2);
        text(s, R.id.offscreen, "3");
        text(s, R.id.timeinterval, "500");
        ((CheckBox) s.findViewById(R.id.debug)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.soundoff)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.runtime)).setChecked(true);
        s.findViewById(R.id.view_ok).performClick();
        assertTrue(s.isFinishing());

        ProjectSettings.loadSettings(app); // read back from the settings row
        assertEquals(1, ProjectSettings.getStartScreen());
        assertEquals(1, ProjectSettings.getOrientation());
        assertEquals(5, ProjectSettings.getPortraitSizeIndex());
        assertEquals(7, ProjectSettings.getLandscapeSizeIndex());
        assertEquals(3, ProjectSettings.getScalePercent());
        assertEquals(500, ProjectSettings.getTimeInterval());
        assertEquals(1, ProjectSettings.getDebug());
        assertEquals("TesclaScada", ProjectSettings.getCertificate()); // kept though the form never touched it
        // The show-events choice and the two check boxes are kept in the "settings" preferences
        // rather than in the settings row.
        SharedPreferences prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("showevents", 0));
        assertTrue(prefs.getBoolean("soundoff", false));
        assertTrue(prefs.getBoolean("runtime", false));

        // A second form must show every value that was just saved.
        Settings again = openSettings();
        assertEquals(1, selected(again, R.id.spinner_startscreen));
        assertEquals(1, selected(again, R.id.spinner_orientation));
        assertEquals(5, selected(again, R.id.spinner_designdim));
        assertEquals(7, selected(again, R.id.spinner_displaydim));
        assertEquals(2, selected(again, R.id.spinner_showevents));
        assertEquals("3", text(again, R.id.offscreen));
        assertEquals("500", text(again, R.id.timeinterval));
        assertTrue(((CheckBox) again.findViewById(R.id.debug)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.runtime)).isChecked());
    }

    @Test
    public void authorizationAsksForAdminPasswordOnMainScreen() {
        Settings s = openSettings();
        // Checking the box enables the password fields, as formValidationBranches shows, so the
        // typed text is used.
        s.findViewById(R.id.authorization).performClick();
        text(s, R.id.adminpassword, "secret");
        text(s, R.id.confirmadminpassword, "secret");
        s.findViewById(R.id.view_ok).performClick();

        // The gated buttons and, at the same index, the class each one opens once the password is
        // right.
        int[] gated = {R.id.designbtn, R.id.settingsbtn, R.id.serversbtn};
        String[] opens = {"modbus.tesla.scada.Design", Settings.class.getName(), "modbus.tesla.scada.TagProvider"};
        for (int i = 0; i < gated.length; i++) {
            // null because the click shows a password dialog instead of starting an activity.
            assertNull(clickMain(gated[i]));
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(ask).getView()).setText("wrong");
            clickDialog(AlertDialog.BUTTON_POSITIVE);
            assertEquals(main.getString(R.string.password_wrong_toast_message), ShadowToast.getTextOfLatestToast());
            // A wrong password starts nothing; the same button is then tried again with the right
            // one.
            assertNull(shadowOf(main).getNextStartedActivity());

            assertNull(clickMain(gated[i]));
            ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(ask).getView()).setText("secret");
            clickDialog(AlertDialog.BUTTON_POSITIVE);
            assertEquals(opens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void clearProjectDeletesScreensObjectsAndInternalAndEventTags() {
        // insertScreen returns the new row's URI, and its last path segment is the screen id.
        long screen = Long.parseLong(ScreenHelper.insertScreen(app, "Boiler", 0, "255,0,0,0", "").getLastPathSegment());
        ContentValues object = new ContentValues();
        object.put("screenid", screen);
        object.put("typeid", 1);
        long objectId = Long.parseLong(app.getContentResolver().insert(ObjectColumns.CONTENT_URI, object).getLastPathSegment());
        for (long owner : new long[] {0, 0, objectId}) { // an internal tag, an event tag, an object's tag
            ContentValues tag = new ContentValues();
            tag.put("serverid", 0);
            tag.put("nodeid", "");
            tag.put("objectid", owner);
            tag.put("name", "t" + owner);
            tag.put("event", owner == 0 ? 1 : 0);
            app.getContentResolver().insert(TagColumns.CONTENT_URI, tag);
        }

        Settings s = openSettings();
        s.findViewById(R.id.clearproject).performClick();
        idle();
        assertEquals(1, count(ScreenColumns.CONTENT_URI, null)); // nothing before the confirmation
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        // After confirming, the screen, the object and all three tags are gone, including the tags
        // whose objectid is 0.
        assertEquals(0, count(ScreenColumns.CONTENT_URI, null));
        assertEquals(0, count(ObjectColumns.CONTENT_URI, null));
        assertEquals(0, count(TagColumns.CONTENT_URI, null));
    }

    /** A picture pack holding one picture; its entries are relative to the storage root. */
    private static void packPicture(OutputStream out, String name) throws IOException {
        // The entry sits under "TeslaModbusSCADA/Pictures/", so unpacking at the storage root puts
        // the picture in the pictures folder. The three bytes are just file content.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("TeslaModbusSCADA/Pictures/" + name));
            zip.write(new byte[] {1, 2, 3});
            zip.closeEntry();
        }
    }

    /**
     * Clicks a download button, idles so the click's confirmation dialog or task start runs, and
     * confirms the download when asked. It then blocks on downloadTask for up to 20 seconds and
     * idles again so the result posted to the main looper, and its toast, is handled.
     */
    private void download(Settings s, int button, boolean confirm) throws Exception {
        s.findViewById(button).performClick();
        idle();
        if (confirm)
            clickDialog(AlertDialog.BUTTON_POSITIVE);
        s.downloadTask.get(20, TimeUnit.SECONDS);
        idle();
    }

    @Test
    public void downloadsPicturesAndDemoProjectFromStandInAndInstallsThem() throws Exception {
        // The picture pack is served as pictures.zip.
        packPicture(new FileOutputStream(new File(served.getRoot(), "pictures.zip")), "pump.png");
        // demo project: a project exported by the app itself
        long demo = Long.parseLong(ScreenHelper.insertScreen(app, "Demo", 0, "255,0,0,0", "").getLastPathSegment());
        // Exports the project holding only the "Demo" screen as the served demo file. The screen
        // is then deleted, so finding it again later proves that the download restored it.
        assertTrue(FileUtils.createBackup(app, new File(served.getRoot(), "demoproject.tsp").getPath()));
        ScreenHelper.deleteScreen(app, demo);
        assertEquals(0, count(ScreenColumns.CONTENT_URI, null));
        // an export into a missing folder fails and leaves its staged copy of this empty project behind
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main.findViewById(R.id.exportbtn).performClick();
        idle();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("nofolder/x");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        await(() -> ShadowToast.getTextOfLatestToast() != null); // the export runs in the background
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.file_export_error_message)));
        // The project database file named by StoragePaths is left on disk after the failed export.
        assertTrue(new File(StoragePaths.projectDatabasePath).exists());

        // The file names are appended to url() to give the two download addresses.
        server = new DownloadServer(served.getRoot(), 0);
        // The download URLs are set before the form opens so that both buttons fetch from the
        // local server.
        System.setProperty("scada.pictures.url", server.url() + "pictures.zip");
        System.setProperty("scada.demo.url", server.url() + "demoproject.tsp");
        Settings s = openSettings();

        download(s, R.id.download, false);
        assertEquals(s.getString(R.string.download_complete_toast_message), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(StoragePaths.picturesDir, "pump.png").exists());
        // The picture zip is removed once its contents are unpacked.
        assertFalse(new File(StoragePaths.picturesZipPath).exists());

        // The demo download asks for confirmation first, so the positive button is pressed.
        download(s, R.id.download_demo, true);
        assertEquals(s.getString(R.string.download_complete_toast_message), ShadowToast.getTextOfLatestToast());
        Cursor screens = ScreenHelper.getAllScreens(app);
        assertTrue(screens.moveToFirst());
        assertEquals("Demo", screens.getString(screens.getColumnIndex("name")));
        screens.close();
    }

    @Test
    public void cancellingADownloadStopsItBeforeThePicturesAreUnpacked() throws Exception {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        packPicture(packed, "valve.png");
        byte[] body = packed.toByteArray();
        CountDownLatch sent = new CountDownLatch(2); // the length request and the download itself
        // Released only after the progress dialog is cancelled, so the download cannot finish
        // before the cancel.
        CountDownLatch cancelled = new CountDownLatch(1);
        // Binds to loopback on port 0, so the system picks a free port. The cached thread pool
        // lets the stalled handler block without holding up the other request.
        HttpServer stalling = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        stalling.setExecutor(Executors.newCachedThreadPool());
        stalling.createContext("/", exchange -> { // ten bytes, then the rest once the dialog is cancelled
            // The declared length is the whole body, so the client keeps waiting for the bytes
            // after the first ten.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body, 0, 10);
            out.flush();
            sent.countDown();
            try {
                cancelled.await(20, TimeUnit.SECONDS);
                out.write(body, 10, body.length - 10);
            } catch (Exception e) {
                // the client has gone
            }
            exchange.close();
        });
        stalling.start();
        // The URL uses the port the server was actually given.
        System.setProperty("scada.pictures.url", "http://127.0.0.1:" + stalling.getAddress().getPort() + "/pictures.zip");
        Settings s = openSettings();
        s.findViewById(R.id.download).performClick();
        idle();
        // Both requests have reached the handler, so the download is in the middle of its stream
        // when the dialog is cancelled.
        assertTrue(sent.await(20, TimeUnit.SECONDS));
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // Only now may the server send the rest, after the cancel has been handled on the main
        // looper.
        cancelled.countDown();
        // Waits for the cancelled task to finish before checking its toast and the pictures
        // folder.
        await(() -> s.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
        stalling.stop(0);
        assertEquals(s.getString(R.string.download_error_toast_message), ShadowToast.getTextOfLatestToast());
        // The error toast is shown and nothing from the pack is unpacked.
        assertFalse(new File(StoragePaths.picturesDir, "valve.png").exists());
    }

    @Test
    public void downloadsWithoutNetworkShowTheToast() {
        Settings s = openSettings();
        // No active network is reported to the form.
        shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int button : new int[] {R.id.download, R.id.download_demo}) {
            // Cleared so the toast checked next can only come from this click.
            ShadowToast.reset();
            s.findViewById(button).performClick();
            assertEquals(s.getString(R.string.internet_not_access_toast_message), ShadowToast.getTextOfLatestToast());
            // With no network no download task is created for either button.
            assertNull(s.downloadTask);
        }
    }

    @Test
    public void deactivationItemStaysDisabledWithoutValidKey() {
        Settings s = openSettings();
        // A freshly started app has no valid key.
        assertFalse(AppPreferences.isKeyValid());
        // The popup menu only supplies an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(s, s.findViewById(R.id.view_ok)).getMenu();
        s.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_deactivate).isEnabled());
    }

    /**
     * Finds the grid position whose adapter item equals the file and clicks it with no view. A
     * file that is not listed fails the test.
     */
    private static void tap(GridView grid, File file) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (file.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("not listed: " + file);
    }

    @Test
    public void filePickerBrowsesFromItsRootAndReturnsThePickedFile() throws Exception {
        // A sub-folder holding one picture under the pictures folder, for the picker to browse
        // into.
        File folder = new File(StoragePaths.picturesDir, "tanks");
        folder.mkdirs();
        new File(folder, "tank.png").createNewFile();
        Design design = Robolectric.buildActivity(Design.class, clickMain(R.id.designbtn)).setup().get();
        idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this finds the first page.
        Fragment pages = design.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        pages.onOptionsItemSelected(new RoboMenuItem(0)); // Main > Design > Pages > add
        // The form is built from the intent Design started, as the user would reach it.
        ScreenSettings form = Robolectric.buildActivity(ScreenSettings.class, shadowOf(design).getNextStartedActivity()).setup().get();
        form.findViewById(R.id.image_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // Built from the intent the form asked for, so the picker starts at the root given in that
        // intent.
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        TextView title = (TextView) picker.findViewById(R.id.title_text);

        tap(grid, folder);
        // The title shows the folder currently listed.
        assertEquals(folder.getPath(), title.getText().toString());
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(StoragePaths.picturesDir, title.getText().toString()); // Back goes up
        tap(grid, folder);
        tap(grid, new File(folder, "tank.png"));
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to the form, as the system would when the
        // picker closes.
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The stored path is relative to the pictures root: the picked file's full path minus
        // picturesDir.
        assertEquals("/tanks/tank.png", ((EditText) form.findViewById(R.id.backgroundimage)).getText().toString());

        // A new picker that is still at its root.
        FileSelectActivity closed = Robolectric.buildActivity(FileSelectActivity.class, pick.intent).setup().get();
        closed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(closed.isFinishing()); // Back at the root leaves
    }

    @Test
    public void formValidationBranches() {
        Settings s = openSettings();
        // the password fields follow the authorization box
        assertFalse(s.findViewById(R.id.adminpassword).isEnabled());
        s.findViewById(R.id.authorization).performClick();
        assertTrue(s.findViewById(R.id.adminpassword).isEnabled());
        assertTrue(s.findViewById(R.id.confirmadminpassword).isEnabled());

        // a confirmation that differs is refused: the toast shows and the form stays open
        text(s, R.id.adminpassword, "secret");
        text(s, R.id.confirmadminpassword, "secrets");
        s.findViewById(R.id.view_ok).performClick();
        assertEquals(s.getString(R.string.password_confirmation_error_toast_message), ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());

        // cancel writes nothing
        text(s, R.id.timeinterval, "700");
        s.findViewById(R.id.view_cancel).performClick();
        assertTrue(s.isFinishing());
        ProjectSettings.loadSettings(app);
        // 1000 is the interval already stored, so the typed 700 was never written.
        assertEquals(1000, ProjectSettings.getTimeInterval());
        assertEquals(0, ProjectSettings.getReserved1());

        // an interval that does not parse, and one of 0, are refused with the warning and stored as 1000;
        // a page count that does not parse stores 1, an oversized one 100
        for (String[] c : new String[][] {{"fast", "x", "1"}, {"0", "300", "100"}}) {
            Settings f = openSettings();
            text(f, R.id.timeinterval, c[0]);
            text(f, R.id.offscreen, c[1]);
            // Cleared so the warning checked next comes from this save alone.
            ShadowToast.reset();
            f.findViewById(R.id.view_ok).performClick();
            assertEquals(f.getString(R.string.timeinterval_warning), ShadowToast.getTextOfLatestToast());
            ProjectSettings.loadSettings(app);
            assertEquals(1000, ProjectSettings.getTimeInterval());
            // "x" does not parse and is stored as 1, while 300 is above the limit and is stored as
            // 100.
            assertEquals(Integer.parseInt(c[2]), ProjectSettings.getScalePercent());
        }
    }
}
