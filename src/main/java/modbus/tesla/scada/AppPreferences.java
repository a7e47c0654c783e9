/*
 * Holds app-wide flags in static fields and mirrors each change to SharedPreferences. It also runs
 * the trial and device-key checks. init must run before any setter, because it assigns the prefs
 * and editor that every setter and saveInstallDate write through. init loads the flags and
 * reconciles the install date from preferences and a text file. Only then does it verify the
 * stored key. getDeviceId folds installDate into the id once it is past the cutoff, so the key
 * depends on installDate being loaded first.
 */
package modbus.tesla.scada;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.GregorianCalendar;

public final class AppPreferences {

	/**
	 * Fixed cutoff timestamp: install dates later than this make getDeviceId append a hash
	 * fragment of the install date to the device id.
	 */
	private static final long cutoffDate = new GregorianCalendar(2013, 10, 1).getTimeInMillis();
	private static boolean firstStart;
	private static boolean keyValid;
	private static boolean soundOff;
	private static boolean hideActionBar;
	private static boolean runtime;
	private static int showEvents;
	private static String key;
	private static long installDate;
	private static SharedPreferences.Editor editor;
	private static SharedPreferences prefs;

	/**
	 * Derives a key as the first 8 lowercase hex characters of the MD5 of the device id followed
	 * by "4".
	 */
	public static String generateKey(Context context) {
		String serialNum40 = getDeviceId(context)+"4";
		String key = md5Hex(serialNum40);
		key = key.substring(0, 8);
		return (key);
	}

	public static void setShowEvents(int value) {
		showEvents = value;
		editor.putInt("showevents", value);
		editor.commit();
	}

	/**
	 * Writes the date to both preferences and a text file so loadInstallDate can recover it if
	 * either store is cleared. File errors are only logged, and the preference write has already
	 * been committed by then.
	 */
	public static void saveInstallDate(long value) {
		installDate = value;
		editor.putLong("date", value);
		editor.commit();
		File ext = new File("sdcard/local/tmp/");
		ext.mkdirs();
		File file = new File(ext, "tms.txt");
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			String out = Long.toString(value);
			fOut.write(out.getBytes());
			fOut.close();
		} catch (FileNotFoundException e) {
			Log.e("TeslaModbusSCADA", "Preference:"+e.toString());
		} catch (IOException e) {
			Log.e("TeslaModbusSCADA", "Preference:"+e.toString());
		}
	}

	/**
	 * prefs and editor are assigned first because setRuntime and saveInstallDate commit through
	 * the editor. An installDate of 0 means neither store held a date, so the current time is
	 * recorded as the install date. verifyKey runs last because getDeviceId reads installDate.
	 */
	public static void init(Context context, SharedPreferences preferences) {
		prefs = preferences;
		editor = prefs.edit();
		firstStart = prefs.getBoolean("firststart", true);
		setRuntime(prefs.getBoolean("runtime", false));
		soundOff = prefs.getBoolean("soundoff", false);
		hideActionBar = prefs.getBoolean("hideactionabar", false);
		showEvents = prefs.getInt("showevents", 1);
		key = prefs.getString("key", "");
		installDate = loadInstallDate();
		if (installDate == 0) {
			installDate = new Date().getTime();
			saveInstallDate(installDate);
		}
		verifyKey(context);
	}

	public static void setKey(String value) {
		key = value;
		editor.putString("key",value);
		editor.commit();
	}

	public static void setSoundOff(boolean value) {
		soundOff = value;
		editor.putBoolean("soundoff",value);
		editor.commit();
	}

	/**
	 * The limit is 60*60*24*60*1000 = 5,184,000,000 ms, which is 60 days. An install 61 days ago
	 * exceeds it and returns false. A clock set earlier than the install date also returns false.
	 */
	public static boolean isTrialValid() {
		long diff;
		long currentDate = new Date().getTime();
		diff = currentDate - installDate;
		if ((diff > 60L * 60L * 24L * 60L *1000L) || currentDate < installDate) {
			return (false);
		} else {
			return (true);
		}
	}

	/**
	 * Each digest byte is masked with 0xFF so negative bytes print as two hex digits, for example
	 * -1 becomes "ff". Single-digit values are left-padded, so 0x0a becomes "0a". The result is 32
	 * characters, or an empty string if MD5 is unavailable.
	 */
	private static final String md5Hex (String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte[] digest = md.digest();
			StringBuffer hexString = new StringBuffer();
			for ( int i = 0; i < digest.length; i++ ) {
				String hex = Integer.toHexString(0xFF & digest[i]);
				while (hex.length() < 2)
					hex = "0" + hex;
				hexString.append(hex);
			}
			return hexString.toString();

		} catch(NoSuchAlgorithmException e) {
			Log.e("TeslaModbusSCADA", "Preference:"+e.toString());

		} return "";
	}

	public static void markFirstStartDone() {
		firstStart = false;
		editor.putBoolean("firststart", false);
		editor.commit();
	}

	public static void setHideActionBar(boolean value) {
		hideActionBar = value;
		editor.putBoolean("hideactionabar", value);
		editor.commit();
	}

	/**
	 * Compares the stored key with the first 8 hex characters of the MD5 of the device id plus
	 * "32". The outcome is cached in keyValid for isKeyValid.
	 */
	public static boolean verifyKey(Context context) {
		String num = getDeviceId(context);
		Log.v("TeslaModbusSCADA", "Preference:num ="+num);
		String serialNum32 = md5Hex(num+"32");
		serialNum32 = serialNum32.substring(0, 8);

		if (serialNum32.equals(key)) {
			keyValid = true;
			return true;

		} else {
			keyValid = false;
			return false;
		}
	}

	/**
	 * Prefers Build.SERIAL and falls back to ANDROID_ID when the serial reads "unknown". A null
	 * result is replaced by a fixed default. When installDate is past the cutoff, the first 6 hex
	 * characters of the MD5 of the date's decimal string are appended, so the id changes with the
	 * install date.
	 */
	public static String getDeviceId(Context context) {
		String SERIAL = Build.SERIAL;
		Log.d("TeslaModbusSCADA", "Preference:SERIAL="+SERIAL);
		String devId;
		if (SERIAL.equals("unknown")) {
			Log.v("TeslaModbusSCADA", "ContentProviderHelper:getAndroidId");
			devId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		} else {
			devId = SERIAL;
		}
		if (devId == null)
			devId = "234567";
		if (installDate > cutoffDate) {
			devId = devId+md5Hex(Long.toString(installDate)).substring(0, 6);
		}
		return(devId);
	}

	public static void setRuntime(boolean value) {
		runtime = value;
		editor.putBoolean("runtime", value);
		editor.commit();
	}

	public static boolean isFirstStart() { return firstStart; }

	public static boolean isKeyValid() { return (keyValid); }

	public static boolean isSoundOff() { return (soundOff); }

	public static boolean isHideActionBar() { return (hideActionBar); }

	public static boolean isRuntime() { return (runtime); }

	public static int getShowEvents() { return (showEvents); }

	/**
	 * Reads the "date" preference and the first line of the text file. A missing or unparseable
	 * file leaves filedate at 0. When only one store has a date, that date is written back to both
	 * stores through saveInstallDate, which needs the editor set by init.
	 */
	private static long loadInstallDate() {
		long prefdate = prefs.getLong("date",0);
		long filedate = 0;
		File ext = new File("sdcard/local/tmp/");
		File file = new File(ext, "tms.txt");
		FileInputStream stream;
		try {
			stream = new FileInputStream(file);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(stream));
			String result = myReader.readLine();
			stream.close();
			filedate = Long.parseLong(result);
		} catch (FileNotFoundException e) {
			Log.e("TeslaModbusSCADA", "Preference:"+e.toString());
		} catch (IOException e) {
			Log.e("TeslaModbusSCADA", "Preference:"+e.toString());
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", e.toString());
		}
		Log.v("TeslaModbusSCADA", "prefdate="+prefdate);
		Log.v("TeslaModbusSCADA", "filedate="+filedate);
		if (prefdate == 0 && filedate == 0) {
			return 0;
		} else if (prefdate == 0 && filedate != 0) {
			saveInstallDate(filedate);
			return filedate;
		} else if (prefdate != 0 && filedate == 0) {
			saveInstallDate(prefdate);
			return prefdate;
		} else if (prefdate != 0 && filedate != 0) {
			if (prefdate == filedate) {
				return prefdate;
			} else if (prefdate < filedate) {
				return prefdate;
			} else {
				return filedate;
			}
		}
		return 0;
	}
}
