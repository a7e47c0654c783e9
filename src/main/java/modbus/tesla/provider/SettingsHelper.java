/*
 * Writes the settings held in ProjectSettings into the settings table, either as a new row or over
 * the row whose id is the project id. Both paths build their values with getSettingsValues, which
 * packs four layout numbers into the single orientation column.
 */
package modbus.tesla.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import modbus.tesla.scada.ProjectSettings;

//Maps to setting database table

public final class SettingsHelper
{
	
	private static ContentValues getSettingsValues() {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getValues");
		ContentValues values = new ContentValues();		
		
		values.put("username", ProjectSettings.getUsername());
		values.put("userpass", ProjectSettings.getUserPass());
		values.put("adminname", ProjectSettings.getAdminName());
		values.put("adminpass", ProjectSettings.getAdminPass());
		int packOrientation = ProjectSettings.getOrientation();
		// The four numbers are packed by place: orientation times 1, portrait size index times 2,
		// landscape size index times 32, scale times 512. For example 1, 3, 2 and 100 give 1 + 6 +
		// 64 + 51200 = 51271. The sum splits back cleanly only while orientation is 0 or 1 and
		// each size index is below 16.
		packOrientation += ProjectSettings.getPortraitSizeIndex() * 2;
		packOrientation += ProjectSettings.getLandscapeSizeIndex() * 32;
		packOrientation += ProjectSettings.getScalePercent() * 512;
		values.put("orientation", packOrientation);				
		values.put("certificate", ProjectSettings.getCertificate());
		values.put("startscreen", ProjectSettings.getStartScreen());	
		values.put("debug", ProjectSettings.getDebug());	
		values.put("timeinterval", ProjectSettings.getTimeInterval());	
		values.put("res1", ProjectSettings.getReserved1());			
		return values;
	}
	
	public static Uri insertSettings(Context context) {
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:insert");   
		return context.getContentResolver().insert(SettingColumns.CONTENT_URI, getSettingsValues());
	}
	
 	public static int updateSettings(Context context)
	{
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:update");
		// The row to overwrite is addressed by the current project id, so updateSettings changes
		// nothing unless a settings row with that id exists.
		final Uri sceneuri = ContentUris.withAppendedId( SettingColumns.CONTENT_URI, ProjectSettings.getProjectId());
		return context.getContentResolver().update(sceneuri, getSettingsValues(), null, null);			
	}	

}
