package modbus.tesla.scada;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does, past the first-start licence dialog, for the tests. */
public final class AppStart {

	private AppStart() {
	}

	/** Forgets the install-date mirror file a previous test run left (AppPreferences keeps it relative to the working folder). */
	public static void freshInstall() {
		new File("sdcard/local/tmp/tms.txt").delete();
	}

	/**
	 * Launches the manifest's launcher activity. As on a device, the app's data folder is found at
	 * ANDROID_DATA/data/PACKAGE (StoragePaths.databasePath); the pom sets ANDROID_DATA under target/.
	 */
	public static ActivityController<MainActivity> launch() {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		File link = new File(Environment.getDataDirectory(), "data/" + ctx.getPackageName());
		link.getParentFile().mkdirs();
		link.delete();
		try {
			Files.createSymbolicLink(link.toPath(), ctx.getDataDir().toPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Launches the app on a fresh install and accepts the licence, as a first user does. */
	public static MainActivity start() {
		freshInstall();
		MainActivity main = launch().get();
		Dialog licence = ShadowDialog.getLatestDialog();
		if (licence != null && licence.isShowing() && licence.findViewById(R.id.dialog_ok) != null) {
			licence.findViewById(R.id.dialog_ok).performClick();
		}
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Lets the refresh timer and other threads run while the main looper is idled. */
	public static boolean await(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);   // real time: timers, background tasks and the camera thread are real threads
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper();
		}
		return condition.getAsBoolean();
	}
}
