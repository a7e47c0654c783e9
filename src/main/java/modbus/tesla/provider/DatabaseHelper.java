/*
 * Creates and resets the SQLite schema behind the content provider, seven tables in all. The
 * constructor passes the database file name and schema version 1 to SQLiteOpenHelper. The
 * framework calls onCreate when the file has no schema yet, and it runs one CREATE TABLE per
 * table, logging after each. onUpgrade runs when the stored version is older than the one given
 * here. It drops all seven tables and calls onCreate again, so a version bump discards every
 * stored row.
 */
package modbus.tesla.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Package-private, so only classes in this package can open the database through this helper.
 */
final class DatabaseHelper extends SQLiteOpenHelper {
	
  // Set the database name and version
  public DatabaseHelper(Context context) {
    // Calls the SQLiteOpenHelper constructor
    // The version number must be incremented each time the database
    // schema changes.
    super(context, "scadatesla.db", null,
        1);
  }

  // Defines the database creation method
  @Override
  public final void onCreate(SQLiteDatabase db) {

    // Every table declares _id INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an insert
    // without _id gets a generated key. Every table also ends with res1 INTEGER and res2 TEXT.
    db.execSQL("CREATE TABLE servers (_id INTEGER PRIMARY KEY,url TEXT,mode INTEGER,policy INTEGER,anonymous INTEGER,username TEXT,password TEXT,display TEXT,res1 INTEGER,res2 TEXT);"); 
    Log.d("TeslaModbusSCADA", "ScadaTeslaProvider:servers created");
    db.execSQL("CREATE TABLE objects (_id INTEGER PRIMARY KEY,screenid INTEGER,posx INTEGER,posy INTEGER,typeid INTEGER,name TEXT,color TEXT,backgroundcolor TEXT,width INTEGER,height INTEGER,size INTEGER,display TEXT,res1 INTEGER,res2 TEXT);"); 
    Log.d("TeslaModbusSCADA", "ScadaTeslaProvider:objects created");
    db.execSQL("CREATE TABLE screens (_id INTEGER PRIMARY KEY,size INTEGER,name TEXT,backgroundcolor TEXT,backgroundimage TEXT,orientation INTEGER,res1 INTEGER,res2 TEXT);");
    Log.d("TeslaModbusSCADA", "ScadaTeslaProvider:screens created");
    // TagHelper selects tag rows by objectid, by event and by type, and matches name together with
    // objectid. Note that subscriptionid is TEXT here, although the Java side passes a long.
    db.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY,serverid INTEGER,name TEXT,type INTEGER,objectid INTEGER,value TEXT,handle INTEGER,nodeid TEXT,typeid TEXT,subscriptionid TEXT,event INTEGER,hihi INTEGER,lolo INTEGER,tagmax INTEGER,tagmin INTEGER,res1 INTEGER,res2 TEXT);"); 
    Log.d("TeslaModbusSCADA", "ScadaTeslaProvider:tags created");
    // Rows are tied to a tag only through tagid. TagValueHelper copies and deletes them by that
    // column, and updates match on tagid plus tagvalue.
    db.execSQL("CREATE TABLE tagvalue (_id INTEGER PRIMARY KEY,tagid INTEGER,tagvalue TEXT,valuetext TEXT,res1 INTEGER,res2 TEXT);"); 
    Log.d("TeslaModbusSCADA", "ScadaTeslaProvider:tagvalue created");
    db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY,adminname TEXT,adminpass TEXT,username TEXT,userpass TEXT,orientation INTEGER,certificate TEXT,startscreen INTEGER,debug INTEGER,timeinterval INTEGER,res1 INTEGER,res2 TEXT);"); 
    Log.d("TeslaModbusSCADA", "ScadaTeslaProvider:settings created");
    db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY,time TEXT,severity INTEGER,title TEXT,message TEXT,type INTEGER,res1 INTEGER,res2 TEXT);"); 
    Log.d("TeslaModbusSCADA", "ScadaTeslaProvider:events created");
  }

  // Defines what to do if the database needs to be upgraded
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion,
          int newVersion) {
	  
	// Both version numbers are ignored, so every upgrade path takes the same drop-and-recreate
	// route.
	Log.d("TeslaModbusSCADA", "ScadaTeslaProvider:onUpgrade");
    // Delete the tables
	db.execSQL("DROP TABLE IF EXISTS servers");
	// IF EXISTS keeps each drop from failing when a table is already gone, so onCreate still runs.
	db.execSQL("DROP TABLE IF EXISTS objects");	
	db.execSQL("DROP TABLE IF EXISTS screens");
	db.execSQL("DROP TABLE IF EXISTS tags");
	db.execSQL("DROP TABLE IF EXISTS tagvalue");
	db.execSQL("DROP TABLE IF EXISTS settings");
	db.execSQL("DROP TABLE IF EXISTS events");
    
	// Recreate the tables
	onCreate(db);
  }
}
