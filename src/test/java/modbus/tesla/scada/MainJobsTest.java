/*
 * Drives the launcher activity under Robolectric through the jobs of the main screen: the
 * first-start licence dialog, start-up settings, the about and quit dialogs, project export, key
 * activation, and the checks that guard the runtime display. Each test starts the activity through
 * AppStart. Most then click a button or dialog by its id and read the resulting dialog, toast,
 * preference, file or started intent. Before each test, AsyncTasks are made to run inline and
 * external storage reports mounted, so task and file effects are visible as soon as a click
 * returns.
 */
package modbus.tesla.scada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import modbus.tesla.provider.TagColumns;
import modbus.tesla.util.UiEffects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the main screen, started from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	@Before
	public void runTasksInPlace() {
		// AsyncTasks run on the calling thread, so a task that a click starts has finished before
		// the next assertion.
		ShadowPausedAsyncTask.overrideExecutor((Executor) Runnable::run);
		// Marks external storage as mounted, so code that checks its state goes on to write files
		// such as the export archive.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static AlertDialog latestAlert() {
		// Runs work posted to the main looper first, so a dialog shown through a posted message is
		// already the latest one.
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void answer(AlertDialog dialog, String text, int button) {
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(button).performClick();
		// Alert button listeners are delivered through a main-looper message, so idling here runs
		// the listener before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void firstStartShowsLicenceAndOkRecordsIt() {
		AppStart.freshInstall();
		MainActivity main = AppStart.launch().get();
		Dialog licence = ShadowDialog.getLatestDialog();
		assertTrue(licence.isShowing());
		String text = ((TextView) licence.findViewById(R.id.txtlicence)).getText().toString();
		assertTrue(text.startsWith("Licence agreement"));
		licence.findViewById(R.id.dialog_ok).performClick();
		assertFalse(licence.isShowing());
		assertFalse(AppPreferences.isFirstStart());
		assertFalse(main.isFinishing());

		// Clears the recorded dialogs, so the null below shows that the second launch opened no
		// dialog, rather than finding the licence dialog again.
		ShadowDialog.reset();
		AppStart.launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void licenceCancelClosesTheApp() {
		AppStart.freshInstall();
		MainActivity main = AppStart.launch().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		assertTrue(main.isFinishing());
		assertTrue(AppPreferences.isFirstStart());
	}

	@Test
	public void startUpServicesAndInstallDateMirror() {
		AppStart.start();
		assertNotNull(UiEffects.scaleAnim);
		assertEquals(1000, ProjectSettings.getTimeInterval());
		assertTrue(AppPreferences.isTrialValid());
		assertFalse(AppPreferences.isKeyValid());
		// A relative path, resolved against the test process's working directory.
		assertTrue(new File("sdcard/local/tmp/tms.txt").exists());
	}

	@Test
	public void aboutShowsVersionAndDeviceIdAndQuitAsksThenCloses() {
		MainActivity main = AppStart.start();
		main.findViewById(R.id.aboutbtn).performClick();
		String about = ((TextView) shadowOf(latestAlert()).getView()).getText().toString();
		assertTrue(about.contains("Version: 1.0"));
		assertTrue(about.contains("Device ID: " + AppPreferences.getDeviceId(main)));

		main.findViewById(R.id.quitbtn).performClick();
		AlertDialog quit = latestAlert();
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The button's listener arrives as a main-looper message; without idling, isFinishing
		// would be read before the dialog has acted.
		ShadowLooper.idleMainLooper();
		assertFalse(main.isFinishing());
		main.findViewById(R.id.quitbtn).performClick();
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}

	@Test
	public void exportWritesProjectZipAndAsksBeforeOverwriting() throws Exception {
		MainActivity main = AppStart.start();
		File tsp = new File(StoragePaths.projectsDir, "plant.tsp");
		// Removed first, so the existence checks below reflect this run only and not an archive
		// left by an earlier test.
		tsp.delete();

		main.findViewById(R.id.exportbtn).performClick();
		// An empty name must write nothing.
		answer(latestAlert(), "", DialogInterface.BUTTON_POSITIVE);
		assertFalse(tsp.exists());

		main.findViewById(R.id.exportbtn).performClick();
		answer(latestAlert(), "plant", DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.file_exported_message)));
		List<String> names = new ArrayList<String>();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(tsp))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				names.add(e.getName());
			}
		}
		// The database must be the first zip entry; the whole name list is the failure message, so
		// a wrong order shows every entry.
		assertTrue(names.toString(), names.get(0).endsWith("scadatesla.db"));

		// plant.tsp now exists, so exporting under the same name shows the overwrite warning
		// instead of writing.
		main.findViewById(R.id.exportbtn).performClick();
		answer(latestAlert(), "plant", DialogInterface.BUTTON_POSITIVE);
		AlertDialog overwrite = latestAlert();
		assertEquals(main.getString(R.string.export_warning_message), shadowOf(overwrite).getMessage().toString());
	}

	@Test
	public void importWithoutKeyAsksForActivationAndRefusesAWrongKey() {
		MainActivity main = AppStart.start();
		main.findViewById(R.id.importbtn).performClick();
		AlertDialog activation = latestAlert();
		assertEquals(main.getString(R.string.activation_title), shadowOf(activation).getTitle().toString());
		// A key that activation rejects: the toast appears, no key is stored and no activity is
		// started.
		answer(activation, "12345678", DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.activationnon_toast_message), ShadowToast.getTextOfLatestToast());
		assertFalse(AppPreferences.isKeyValid());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void displayNeedsAKeyForMoreThanSixteenTags() {
		MainActivity main = AppStart.start();
		// Seventeen tag rows, one more than the sixteen the test name allows without a key; each
		// row fills name, serverid, objectid and nodeid.
		for (int i = 0; i < 17; i++) {
			ContentValues v = new ContentValues();
			v.put("name", "t" + i);
			v.put("serverid", 0);
			v.put("objectid", 0);
			v.put("nodeid", "");
			main.getContentResolver().insert(TagColumns.CONTENT_URI, v);
		}
		main.findViewById(R.id.displaybtn).performClick();
		assertEquals(main.getString(R.string.activationmust_toast_message), ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.activation_title), shadowOf(latestAlert()).getTitle().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void displayAfterTheTrialNeedsAKey() {
		MainActivity main = AppStart.start();
		// Moves the install date 61 days back; the 61L literal keeps the product in long, because
		// 61 × 24 × 3600 × 1000 = 5,270,400,000 exceeds the int range.
		AppPreferences.saveInstallDate(System.currentTimeMillis() - 61L * 24 * 3600 * 1000);
		main.findViewById(R.id.displaybtn).performClick();
		assertEquals(main.getString(R.string.activationmust_toast_message2), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void displayWithinTheTrialConnectsAndOpensTheScreens() {
		MainActivity main = AppStart.start();
		main.findViewById(R.id.displaybtn).performClick();
		// Idles the looper so the work the click posted has started DisplayScreens before the
		// intent is read.
		ShadowLooper.idleMainLooper();
		assertEquals(DisplayScreens.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
