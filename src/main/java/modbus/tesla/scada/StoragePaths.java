/*
 * Holds file system paths used by the app, each built once when the class loads. Most sit under a
 * folder on external storage. The database path is under the device data directory, and the SDK
 * level of the device is stored alongside.
 */
package modbus.tesla.scada;

import android.os.Build;
import android.os.Environment;

/**
 * Storage paths used by the application and the SDK version of the device.
 */
public final class StoragePaths
{
	public static final String picturesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TeslaModbusSCADA/Pictures";
	public static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Unlike the others, this path starts from the data directory and points into the package's
	 * own databases folder.
	 */
	public static final String databasePath = Environment.getDataDirectory() + "/data/modbus.tesla.scada/databases/scadatesla.db";
	public static final String projectsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TeslaModbusSCADA/Projects";
	/**
	 * Fields built from other fields come after them, because static fields are initialized in
	 * textual order.
	 */
	public static final String projectDatabasePath = StoragePaths.projectsDir + "/scadatesla.db";
	public static final String backupDbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TeslaModbusSCADA/Backup/scadatesla.db";
	public static final String debugFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TeslaModbusSCADA/Debug/debug.txt";
	public static final String picturesZipPath = StoragePaths.picturesDir + "/pictures.zip";
	public static final String demoProjectPath = StoragePaths.projectsDir + "/demoproject.tsp";
	public static final String appDir = StoragePaths.storageRoot + "/TeslaModbusSCADA";
	public static final String reportsDir = StoragePaths.storageRoot + "/TeslaModbusSCADA/Reports";
    
    public final static int sdkVersion = Build.VERSION.SDK_INT;
}
