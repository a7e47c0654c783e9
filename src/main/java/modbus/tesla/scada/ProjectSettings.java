/*
 * Caches project-wide settings from the first row of the settings table in static fields.
 * loadSettings must run before the getters return real values. If no row exists, loadSettings
 * applies defaults and inserts a row, taking the project id from the returned URI. The orientation
 * column packs several fields into one integer. The setters shown only change the in-memory
 * values.
 */
package modbus.tesla.scada;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.List;

import modbus.tesla.provider.SettingColumns;
import modbus.tesla.provider.SettingsHelper;

public final class ProjectSettings {

	private static int orientation;
	private static int startScreen;
	private static int portraitSizeIndex;
	private static int landscapeSizeIndex;
	private static int scalePercent;
	private static float portraitWidth;
	private static float portraitHeight;
	private static float landscapeWidth;
	private static float landscapeHeight;
	private static int debug;
	private static int reserved1;
	private static String adminName;
	private static String adminPass;
	private static String username;
	private static String userPass;
	private static String certificate;
	private static long projectId;
	private static int timeInterval;


	public static String getUsername() {
   		return username;
   	}

   	public static void loadSettings(Context context) {
		Log.d("TeslaModbusSCADA", "ProjectSettings:Init");
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:get");
        Cursor cur = context.getContentResolver().query(SettingColumns.CONTENT_URI, null, null, null, null);
        boolean recordFound = false;
        if (cur.moveToFirst()){
        	recordFound = true;
        	projectId = cur.getLong(cur.getColumnIndex(BaseColumns._ID)); 
        	adminName = cur.getString(cur.getColumnIndex("adminname"));
            adminPass = cur.getString(cur.getColumnIndex("adminpass"));
            username = cur.getString(cur.getColumnIndex("username"));
            userPass = cur.getString(cur.getColumnIndex("userpass"));
            int orientationField = cur.getInt(cur.getColumnIndex("orientation"));
            // Bit 0 is orientation, bits 1–4 the portrait size index, bits 5–8 the landscape size
            // index, and bits 9–15 the scale. For example, 0x0C85 gives orientation 1, portrait 2,
            // landscape 4 and scale 6.
            orientation = orientationField & 0x00000001;
            setPortraitSize((orientationField & 0x0000001E)>>1);
            setLandscapeSize((orientationField & 0x000001E0)>>5);
            setScalePercent((orientationField & 0x0000FE00)>>9);
            certificate = cur.getString(cur.getColumnIndex("certificate"));
            startScreen = cur.getInt(cur.getColumnIndex("startscreen"));
            debug = cur.getInt(cur.getColumnIndex("debug"));
            setTimeInterval(cur.getInt(cur.getColumnIndex("timeinterval")));
            reserved1 = cur.getInt(cur.getColumnIndex("res1"));
        }
        cur.close();
        // With no stored row, defaults are set directly rather than through the setters. The
        // inserted row's URI then supplies the id.
        if (recordFound == false) {
        	username = "User";
        	userPass = "";
        	adminName = "Admin";
        	adminPass = "";
        	orientation = 0;
        	portraitSizeIndex = 0;
        	landscapeSizeIndex = 0;
        	portraitWidth = 320;
        	portraitHeight = 480;
        	landscapeWidth = 320;
        	landscapeHeight = 480;
        	certificate = "TesclaScada";
        	startScreen = 0;
        	debug = 0;
        	timeInterval = 1000;
        	scalePercent = 1;
        	Uri uri = SettingsHelper.insertSettings(context);
        	// The second path segment of the inserted row's URI is parsed as the project id. A
        	// non-numeric segment would throw NumberFormatException.
        	List<String> params = uri.getPathSegments();
        	projectId = Long.parseLong(params.get(1));
         }
   	}
   	
   	public static void setAdminPass(String val) {
   		adminPass = val;
   	}
   	
   	/**
   	 * A zero or negative interval is replaced by 1000 and reported as false.
   	 */
   	public static boolean setTimeInterval(int val) {
   		if (val > 0) {
   			timeInterval = val;
   			return true;
   		} else {
 			timeInterval = 1000;
 			return false;
   		}
   	}
   	
   	/**
   	 * Guards again so callers never receive a non-positive interval.
   	 */
   	public static int getTimeInterval() {
   		if (timeInterval > 0) {
   			return (timeInterval);
   		} else {
    		return (1000);  			
   		}
   	}
   	
   	/** 
   	 * Set the desired orientation.
   	 * @param val the desired screen orientation
   	 */
   	public static void setOrientation(int val) {
   		orientation = val;
   	}
   	
   	public static void setCertificate(String val) {
   		certificate = val;
   	}
   	
   	public static String getUserPass() {
   		return userPass;
   	}
   	
   	public static void setStartScreen(int val) {
   		startScreen = val;
   	}
   	
   	public static String getAdminName() {
   		return adminName;
   	}
   	
   	public static void setDebug(int val) {
   		debug = val;
   	}
   	
   	public static String getAdminPass() {
   		return adminPass;
   	}

   	public static void setReserved1(int val) {
   		reserved1 = val;
   	}
   	
   	public static int getOrientation() {
   		return orientation;
   	}
   	
   	/**
   	 * Maps indices 0–10 to design canvas sizes. Any other index, including 11–15 from the 4-bit
   	 * packed field, falls back to 480x800, the same size as index 5.
   	 */
   	public static void setPortraitSize(int val) {
   		portraitSizeIndex = val;
   		switch (val) {
   		case 0:
   			portraitWidth = 240;
   			portraitHeight = 320;
   			break;
   		case 1:
   			portraitWidth = 320;
   			portraitHeight = 426.6f;
   			break;
   		case 2:
   			portraitWidth = 320;
   			portraitHeight = 480;
   			break;
   		case 3:
   			portraitWidth = 320;
   			portraitHeight = 533.3f;
   			break;
   		case 4:
   			portraitWidth = 320;
   			portraitHeight = 569.3f;
   			break;
   		case 5:
   			portraitWidth = 480;
   			portraitHeight = 800;
   			break;
   		case 6:
   			portraitWidth = 600;
   			portraitHeight = 1024;
   			break;
		case 7:
			portraitWidth = 800;
			portraitHeight = 1280;
			break;
		case 8:
			portraitWidth = 1080;
			portraitHeight = 1440;
			break;
		case 9:
			portraitWidth = 1080;
			portraitHeight = 1920;
			break;
		case 10:
			portraitWidth = 1600;
			portraitHeight = 2560;
			break;
   		default:
    			portraitWidth = 480;
    			portraitHeight = 800;
   		}
		   		
   	}
   	
   	public static String getCertificate() {
   		return certificate;
   	}
   	
   	/**
   	 * Uses the same size table as setPortraitSize, including height greater than width. Unmapped
   	 * indices fall back to 480x800.
   	 */
   	public static void setLandscapeSize(int val) {
   		landscapeSizeIndex = val;
   		switch (val) {
   		case 0:
   			landscapeWidth = 240;
   			landscapeHeight = 320;
   			break;
   		case 1:
   			landscapeWidth = 320;
   			landscapeHeight = 426.6f;
   			break;
   		case 2:
   			landscapeWidth = 320;
   			landscapeHeight = 480;
   			break;
   		case 3:
   			landscapeWidth = 320;
   			landscapeHeight = 533.3f;
   			break;
   		case 4:
   			landscapeWidth = 320;
   			landscapeHeight = 569.3f;
   			break;
   		case 5:
   			landscapeWidth = 480;
   			landscapeHeight = 800;
   			break;
   		case 6:
   			landscapeWidth = 600;
   			landscapeHeight = 1024;
   			break;
   		case 7:
   			landscapeWidth = 800;
   			landscapeHeight = 1280;
   			break;
			case 8:
				landscapeWidth = 1080;
				landscapeHeight = 1440;
				break;
			case 9:
				landscapeWidth = 1080;
				landscapeHeight = 1920;
				break;
			case 10:
				landscapeWidth = 1600;
				landscapeHeight = 2560;
				break;
   		default:
   			landscapeWidth = 480;
   			landscapeHeight = 800;
   		}
   		
   	}
   	
   	public static int getStartScreen() {
   		return startScreen;
   	}
   	
   	/**
   	 * Clamps the value into 1..100. For example, 0 becomes 1 and the 7-bit maximum 127 becomes
   	 * 100.
   	 */
   	public static void setScalePercent(int val) {
   		if (val <= 0) {
   			val = 1;
   		}
   		if (val <= 100) {
   			scalePercent = val;
   		} else {
   			scalePercent = 100;
   		}
   	}
   	
   	public static int getDebug() {
   		return debug;
   	}
   	
   	public static long getProjectId() {
   		return projectId;
   	}
	   	
   	public static int getReserved1() {
	   	return reserved1;
	}

	public static float getPortraitWidth() {
		return portraitWidth;
	}
	
	public static float getPortraitHeight() {
		return portraitHeight;
	}
	
	public static float getLandscapeWidth() {
		return landscapeWidth;
	}
	
	public static float getLandscapeHeight() {
		return landscapeHeight;
	}
	
	public static int getPortraitSizeIndex() {
		return portraitSizeIndex;
	}
	
	public static int getLandscapeSizeIndex() {
		return landscapeSizeIndex;
	}
	
	public static int getScalePercent() {
		return scalePercent;
	}
}
