/*
 * Exposes seven SQLite tables (servers, objects, screens, tags, tagvalue, events and settings)
 * through Android's ContentProvider interface, so other components read and change them by content
 * URI. Every call first runs the URI through the static uriMatcher; its integer code picks the
 * table and tells a whole-table path such as "servers" from a single-row path such as "servers/5",
 * whose second segment is then used as the row id. query reads through an SQLiteQueryBuilder held
 * to a per-table projection map, insert fills in defaults and rejects rows that lack required
 * columns, and update and delete pass the caller's selection through, adding an _id condition for
 * single-row URIs. All database handles come from the one dbHelper field, which onCreate must set
 * before any other method runs and which resetDatabase replaces. Writes call notifyChange and
 * query ties each cursor to its request URI, so open cursors can learn of changes.
 */
package modbus.tesla.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * Class for Scada content provider
 */
public class ScadaTeslaProvider extends ContentProvider
{

    /**
     * Source of every SQLiteDatabase handle used below; it is null until onCreate runs, so any
     * method called before then fails with a NullPointerException.
     */
    private DatabaseHelper dbHelper;



    /**
     * Closes the database helper and creates a new one
     */

    public final void resetDatabase()
    {
        // Closing the old helper before onCreate builds a new one means later getReadableDatabase
        // and getWritableDatabase calls go through the fresh DatabaseHelper instance, not the
        // closed one.
        Log.d("TeslaModbusSCADA","ScadaTeslaProvider:resetDatabase");
        dbHelper.close();
        onCreate();
    }

    /**
	 * The authority is the symbolic name for the provider class
	 */
	public static final String AUTHORITY = "modbus.service.provider.ScadaTeslaProvider";

    // URI types matched by the provider
	private static final int SERVER = 1;
	/**
	 * Codes returned by uriMatcher.match, one pair per table, starting with SERVER above: the odd
	 * code is the whole-table URI and the next even code is the single-row URI. A URI that matches
	 * nothing yields UriMatcher.NO_MATCH, which none of these equal, so it reaches the default
	 * branch and throws IllegalArgumentException.
	 */
	private static final int SERVER_ID = 2;
    private static final int OBJECT = 3;
    private static final int OBJECT_ID = 4;
    private static final int SCREEN = 5;
    private static final int SCREEN_ID = 6;
    private static final int SETTING = 7;
    private static final int SETTING_ID = 8;
    private static final int TAG = 9;
    private static final int TAG_ID = 10;
    private static final int TAG_VALUE = 11;
    private static final int TAG_VALUE_ID = 12;
    private static final int EVENT = 13;
    private static final int EVENT_ID = 14;

    /**
     * Projection maps handed to SQLiteQueryBuilder in query: the keys are the column names a
     * caller may request and the values are the columns actually selected. With a null projection
     * every value in the map is returned, and a requested column outside the map is rejected by
     * the builder.
     */
    private static HashMap<String,String> serverProjectionMap;
    private static HashMap<String,String> objectProjectionMap;
    private static HashMap<String,String> screenProjectionMap;
    private static HashMap<String,String> tagProjectionMap;
    private static HashMap<String,String> tagValueProjectionMap;
    private static HashMap<String,String> settingsProjectionMap;
    private static HashMap<String,String> eventProjectionMap;

    /**
     * Runs once when the class loads, before any query can use the maps.
     */
    static
    {
        // Projection map for Servers
        serverProjectionMap = new HashMap<String, String>();
        // Each entry maps a name to itself, so the map acts as a list of allowed columns for the
        // servers table.
        serverProjectionMap.put("_id", "_id");
        serverProjectionMap.put("url", "url");
        serverProjectionMap.put("anonymous", "anonymous");
        serverProjectionMap.put("username", "username");
        serverProjectionMap.put("password", "password");
        serverProjectionMap.put("display", "display");
        serverProjectionMap.put("mode", "mode");
        serverProjectionMap.put("policy", "policy");
        serverProjectionMap.put("res1", "res1");
        serverProjectionMap.put("res2", "res2");

        // Projection map for Objects
        objectProjectionMap = new HashMap<String, String>();
        objectProjectionMap.put("_id", "_id");
        objectProjectionMap.put("screenid", "screenid");
        objectProjectionMap.put("posx", "posx");
        objectProjectionMap.put("posy", "posy");
        objectProjectionMap.put("typeid", "typeid");
        objectProjectionMap.put("name", "name");
        objectProjectionMap.put("color", "color");
        objectProjectionMap.put("backgroundcolor", "backgroundcolor");
        objectProjectionMap.put("width", "width");
        objectProjectionMap.put("height", "height");
        objectProjectionMap.put("size", "size");
        objectProjectionMap.put("display", "display");
        objectProjectionMap.put("res1", "res1");
        objectProjectionMap.put("res2", "res2");

        // Projection map for Screens
        screenProjectionMap = new HashMap<String, String>();
        screenProjectionMap.put("_id", "_id");
        screenProjectionMap.put("size", "size");
        screenProjectionMap.put("name", "name");
        screenProjectionMap.put("orientation", "orientation");
        screenProjectionMap.put("backgroundcolor", "backgroundcolor");
        screenProjectionMap.put("backgroundimage", "backgroundimage");
        screenProjectionMap.put("res1", "res1");
        screenProjectionMap.put("res2", "res2");

        // Projection map for Tags
        tagProjectionMap = new HashMap<String, String>();
        tagProjectionMap.put("_id", "_id");
        tagProjectionMap.put("serverid", "serverid");
        tagProjectionMap.put("name", "name");
        tagProjectionMap.put("type", "type");
        tagProjectionMap.put("objectid", "objectid");
        tagProjectionMap.put("value", "value");
        tagProjectionMap.put("handle", "handle");
        tagProjectionMap.put("nodeid", "nodeid");
        tagProjectionMap.put("typeid", "typeid");
        tagProjectionMap.put("subscriptionid", "subscriptionid");
        tagProjectionMap.put("tagmax", "tagmax");
        tagProjectionMap.put("tagmin", "tagmin");
        tagProjectionMap.put("event", "event");
        tagProjectionMap.put("hihi", "hihi");
        tagProjectionMap.put("lolo", "lolo");
        tagProjectionMap.put("res1", "res1");
        tagProjectionMap.put("res2", "res2");

        // Projection map for Tag values
        tagValueProjectionMap = new HashMap<String, String>();
        tagValueProjectionMap.put("_id", "_id");
        tagValueProjectionMap.put("tagid", "tagid");
        tagValueProjectionMap.put("tagvalue", "tagvalue");
        tagValueProjectionMap.put("valuetext", "valuetext");
        tagValueProjectionMap.put("res1", "res1");
        tagValueProjectionMap.put("res2", "res2");

        // Projection map for Settings
        settingsProjectionMap = new HashMap<String, String>();
        settingsProjectionMap.put("_id", "_id");
        settingsProjectionMap.put("adminname", "adminname");
        settingsProjectionMap.put("adminpass", "adminpass");
        settingsProjectionMap.put("username", "username");
        settingsProjectionMap.put("userpass", "userpass");
        settingsProjectionMap.put("orientation", "orientation");
        settingsProjectionMap.put("certificate", "certificate");
        settingsProjectionMap.put("startscreen", "startscreen");
        settingsProjectionMap.put("debug", "debug");
        settingsProjectionMap.put("timeinterval", "timeinterval");
        settingsProjectionMap.put("res1", "res1");
        settingsProjectionMap.put("res2", "res2");

        // Column list for the events table, built the same way as the maps above it.
        eventProjectionMap = new HashMap<String, String>();
        eventProjectionMap.put("_id", "_id");
        eventProjectionMap.put("time", "time");
        eventProjectionMap.put("severity", "severity");
        eventProjectionMap.put("title", "title");
        eventProjectionMap.put("message", "message");
        eventProjectionMap.put("type", "type");
        eventProjectionMap.put("res1", "res1");
        eventProjectionMap.put("res2", "res2");
    }


    /**
     * Shared, static and built once; UriMatcher.match is then read-only, so every provider method
     * can call it repeatedly for the same URI and get the same code.
     */
    private static final UriMatcher uriMatcher;
    static {
        // NO_MATCH as the root code makes any unregistered path, including the bare authority,
        // come back as NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // URIs are recognised only when their authority equals AUTHORITY; the "#" form below
        // matches a single all-digit segment, so "servers/12" gives SERVER_ID but "servers/abc"
        // matches nothing.
        uriMatcher.addURI(AUTHORITY, "servers",SERVER);
        uriMatcher.addURI(AUTHORITY, "servers/#",SERVER_ID);
        uriMatcher.addURI(AUTHORITY, "objects", OBJECT);
        uriMatcher.addURI(AUTHORITY, "objects/#",OBJECT_ID);
        uriMatcher.addURI(AUTHORITY, "screens",SCREEN);
        uriMatcher.addURI(AUTHORITY, "screens/#",SCREEN_ID);
        uriMatcher.addURI(AUTHORITY, "tags",TAG);
        uriMatcher.addURI(AUTHORITY, "tags/#",TAG_ID);
        uriMatcher.addURI(AUTHORITY, "tagvalue",TAG_VALUE);
        uriMatcher.addURI(AUTHORITY, "tagvalue/#",TAG_VALUE_ID);
        uriMatcher.addURI(AUTHORITY, "settings",SETTING);
        uriMatcher.addURI(AUTHORITY, "settings/#",SETTING_ID);

        // The events paths follow the same whole-table and "#" row pattern as the other tables.
        uriMatcher.addURI(AUTHORITY, "events",EVENT);
        uriMatcher.addURI(AUTHORITY, "events/#",EVENT_ID);
    }

    /**
     * Delete function
     * @param uri URI to delete
     * @param selection additional selection
     * @param selectionArgs arguments for the selection
     * @return int deleted rows count
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // Set by exactly one branch of the inner switch of each case; every path that leaves it
        // unset throws instead, so the compiler accepts the final return.
        int count;
        //Which table to delete in

        switch (uriMatcher.match(uri))
        {

            // The outer case picks the table and opens one writable handle; the inner switch,
            // matching the same URI again, then decides whether the whole-table or single-row form
            // applies.
            case SERVER:
            case SERVER_ID:
                // The handle comes from dbHelper and is not closed here, so it stays available for
                // later calls.
                SQLiteDatabase serverdb = dbHelper.getWritableDatabase();

                switch (uriMatcher.match(uri))
                {
                    case SERVER:
                        // The caller's selection goes straight to SQLiteDatabase.delete; a null
                        // selection deletes every row in servers, and the return value is the
                        // number of rows removed.
                        count = serverdb.delete(
                                "servers",
                                selection,
                                selectionArgs
                        );
                        break;
                    case SERVER_ID:
                        // For "servers/12" the path segments are "servers" and "12", so index 1 is
                        // the row id; the UriMatcher "#" pattern already made sure it is all
                        // digits.
                        String serverid = uri.getPathSegments().get(1);
                        // The id condition comes first and any selection is ANDed in brackets. For
                        // example "servers/12" with selection "mode=?" gives "_id=12 AND
                        // (mode=?)", and selectionArgs fill only the ? marks inside the caller's
                        // selection.
                        count = serverdb.delete(
                            "servers",
                            "_id" + "=" + serverid
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                            selectionArgs
                        );

                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }

                // Notification goes to the URI as given, even when count is 0, so cursors
                // registered on it re-query whether or not a row went away.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Same two-level pattern for objects: one writable handle, then whole-table or
            // single-row delete.
            case OBJECT:
            case OBJECT_ID:
                SQLiteDatabase objectdb = dbHelper.getWritableDatabase();

                switch(uriMatcher.match(uri))
                {
                    case OBJECT:
                        count = objectdb.delete(
                                "objects",
                                selection,
                                selectionArgs
                        );
                        break;
                    case OBJECT_ID:
                        String objectid = uri.getPathSegments().get(1);
                        count = objectdb.delete(
                            "objects",
                            "_id" + "=" + objectid
                                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                            selectionArgs
                        );
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Screens delete; same structure and id handling as the servers branch.
            case SCREEN:
            case SCREEN_ID:
                SQLiteDatabase screendb = dbHelper.getWritableDatabase();

                switch(uriMatcher.match(uri))
                {
                    case SCREEN:
                        count = screendb.delete(
                                "screens",
                                selection,
                                selectionArgs
                        );
                        break;
                    case SCREEN_ID:
                        String screenid = uri.getPathSegments().get(1);
                        count = screendb.delete(
                            "screens",
                            "_id" + "=" + screenid
                                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                            selectionArgs
                        );
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Tags delete; a null selection on "tags" removes every tag row.
            case TAG:
            case TAG_ID:
                SQLiteDatabase tagdb = dbHelper.getWritableDatabase();
                switch(uriMatcher.match(uri))
                {
                    case TAG:
                        count = tagdb.delete(
                                "tags",
                                selection,
                                selectionArgs
                        );
                        break;
                    case TAG_ID:
                        String tagid = uri.getPathSegments().get(1);
                        count = tagdb.delete(
                                "tags",
                                "_id" + "=" + tagid
                                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs
                        );
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;

            // Tag value delete; the table name is "tagvalue", matching the path registered in
            // uriMatcher.
            case TAG_VALUE:
            case TAG_VALUE_ID:
                SQLiteDatabase tagvaluedb = dbHelper.getWritableDatabase();
                switch(uriMatcher.match(uri))
                {
                    case TAG_VALUE:
                        count = tagvaluedb.delete(
                                "tagvalue",
                                selection,
                                selectionArgs
                        );
                        break;
                    case TAG_VALUE_ID:
                        String tagvalueid = uri.getPathSegments().get(1);
                        count = tagvaluedb.delete(
                                "tagvalue",
                                "_id" + "=" + tagvalueid
                                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs
                        );
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;

            // Events delete; a single-row URI such as "events/3" becomes "_id=3" plus any
            // selection.
            case EVENT:
            case EVENT_ID:
                SQLiteDatabase eventdb = dbHelper.getWritableDatabase();
                switch(uriMatcher.match(uri))
                {
                    case EVENT:
                        count = eventdb.delete(
                                "events",
                                selection,
                                selectionArgs
                        );
                        break;
                    case EVENT_ID:
                        String eventid = uri.getPathSegments().get(1);
                        count = eventdb.delete(
                                "events",
                                "_id" + "=" + eventid
                                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs
                        );
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            // Settings delete; the same structure as the other tables, including the unconditional
            // notifyChange after the inner switch.
            case SETTING:
            case SETTING_ID:
                SQLiteDatabase settingsdb = dbHelper.getWritableDatabase();
                switch(uriMatcher.match(uri))
                {
                    case SETTING:
                        count = settingsdb.delete(
                                "settings",
                                selection,
                                selectionArgs
                        );
                        break;
                    case SETTING_ID:
                        String settingid = uri.getPathSegments().get(1);
                        count = settingsdb.delete(
                                "settings",
                                "_id" +"=" + settingid
                                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Reached for NO_MATCH, that is, any path not registered in uriMatcher.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    // Row count reported by SQLiteDatabase.delete for the single table chosen above.
    return count;
    }

    /**
     * Returns the MIME type for a URI, following Android's convention: "vnd.android.cursor.dir/"
     * for the whole-table codes and "vnd.android.cursor.item/" for the single-row codes, with a
     * per-table subtype after it.
     */
    @Override
    public String getType(Uri uri)
    {
        // Only the code matters here; the database is not touched, so this works even when
        // dbHelper has not been used yet.
        switch(uriMatcher.match(uri))
        {
            // Whole-table servers URI: a cursor of many rows.
            case SERVER:
                return "vnd.android.cursor.dir/vnd.tesla.server";

            // Single-row servers URI such as "servers/4".
            case SERVER_ID:
                return "vnd.android.cursor.item/vnd.tesla.server";

            case OBJECT:
                return "vnd.android.cursor.dir/vnd.tesla.object";

            case OBJECT_ID:
                return "vnd.android.cursor.item/vnd.tesla.object";

            case SCREEN:
                return "vnd.android.cursor.dir/vnd.tesla.screen";

            // The subtype here is the string as written; code that compares MIME types must use
            // this exact value for single screens.
            case SCREEN_ID:
                return "vnd.android.cursor.item/vnd.tesla.screens";

            case TAG:
                return "vnd.android.cursor.dir/vnd.tesla.tag";

            case TAG_ID:
                return "vnd.android.cursor.item/vnd.tesla.tag";

            case TAG_VALUE:
                return "vnd.android.cursor.dir/vnd.tesla.tagvalue";

            case TAG_VALUE_ID:
                return "vnd.android.cursor.item/vnd.tesla.tagvalue";

            case EVENT:
                return "vnd.android.cursor.dir/vnd.tesla.event";

            case EVENT_ID:
                return "vnd.android.cursor.item/vnd.tesla.event";

            case SETTING:
                // The settings subtypes use the plural form for both the table and the row URI.
                return "vnd.android.cursor.dir/vnd.tesla.settings";

            case SETTING_ID:
                return "vnd.android.cursor.item/vnd.tesla.settings";


            // Unregistered URIs get no MIME type and throw instead of returning null.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Adds one row to the table chosen by a whole-table URI and returns that row's content URI.
     * Single-row URIs such as "tags/3" fall to the default branch and throw, since only the odd
     * whole-table codes have cases.
     */
    @Override
    public Uri insert(Uri uri, final ContentValues initialValues)
    {
        // Stays null only on paths that throw; every case that completes sets it to the new row's
        // URI.
        Uri returnUri = null;

        // Each case checks required keys, writes defaults for the optional ones into initialValues
        // itself, inserts, then notifies; a null initialValues fails at the first containsKey call
        // with a NullPointerException.
        switch(uriMatcher.match(uri))
        {
            // Servers insert: only "url" is required. ContentValues.containsKey is true even for a
            // key stored with a null value, so these checks test for presence, not for non-null
            // data.
            case SERVER:
            {
                // check if valid uri
                if (uriMatcher.match(uri) != SERVER)
                {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }

                // Make sure that the fields are all set
                if (initialValues.containsKey("url") == false)
                {
                    // Thrown before anything is written, so a missing url leaves both the table
                    // and initialValues unchanged.
                    throw new SQLException("Failed to insert row because URL needed " + uri);
                }

                // From here on only absent keys are filled in; a value the caller already
                // supplied, even 0 or an empty string, is kept.
                if (initialValues.containsKey("mode") == false)
                {
                    initialValues.put("mode",0);
                }

                if (initialValues.containsKey("policy") == false)
                {
                    initialValues.put("policy",0);
                }

                if (initialValues.containsKey("anonymous") == false)
                {
                    // Absent credentials mean an anonymous server by default: anonymous is 1 and
                    // the username and password below become "Unknown".
                    initialValues.put("anonymous",1);
                }

                if (initialValues.containsKey("username") == false)
                {
                    initialValues.put("username","Unknown");
                }

                if (initialValues.containsKey("password") == false)
                {
                    initialValues.put("password","Unknown");
                }

                if (initialValues.containsKey("display") == false)
                {
                    // Example: inserting only url gives a row with mode 0, policy 0, anonymous 1,
                    // username and password "Unknown", display "Server", res1 0 and res2 "".
                    initialValues.put("display","Server");
                }

                if (initialValues.containsKey("res1") == false)
                {
                    initialValues.put("res1",0);
                }

                if (initialValues.containsKey("res2") == false)
                {
                    initialValues.put("res2","");
                }

                // The handle is opened only after all checks pass, so rejected input never touches
                // the database.
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // "url" is the nullColumnHack, the column SQLite sets to NULL if the values were
                // empty; since url is required it never comes into play here.
                long rowId = db.insert(
                        "servers",
                        "url",
                        initialValues);

                // SQLiteDatabase.insert returns -1 on failure, so any value above 0 is treated as
                // the new row id.
                if (rowId > 0)
                {
                    // return the content URI of the new row
                    returnUri = ContentUris.withAppendedId(
                            ServerColumns.CONTENT_URI,
                            rowId);

                    // Notification uses the new row's URI built from ServerColumns.CONTENT_URI and
                    // the row id, not the request URI.
                    getContext().getContentResolver().notifyChange(returnUri, null);
                }
        else
                {
                    // Reached when SQLite rejected the row, for example through a table
                    // constraint; the defaults added above remain in initialValues.
                    throw new SQLException("Failed to insert row into " + uri);
                }
                // Leaves the switch with returnUri set, so the method returns the row URI.
                break;
            }
            // Objects insert: screenid is the only required key; the position, size and type
            // columns default to 0 and the text columns to "Unknown" or "".
            case OBJECT:
            {
                // check if valid uri
                if (uriMatcher.match(uri) != OBJECT)
                {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }

                // Make sure that the fields are all set
                if (initialValues.containsKey("screenid") == false)
                {
                    // Checked first, so a missing screenid throws before any default is written
                    // into initialValues.
                    throw new SQLException("Failed to insert row because SCREENID needed " + uri);
                }

                // Example: inserting only screenid gives posx 0, posy 0, typeid 0, name "Unknown",
                // empty colour strings, width, height and size 0, an empty display, res1 0 and
                // res2 "".
                if (initialValues.containsKey("posx") == false)
                {
                    initialValues.put("posx",0);
                }

                if (initialValues.containsKey("posy") == false)
                {
                    initialValues.put("posy",0);
                }

                if (initialValues.containsKey("typeid") == false)
                {
                    initialValues.put("typeid",0);
                }

                if (initialValues.containsKey("name") == false)
                {
                    initialValues.put("name","Unknown");
                }

                if (initialValues.containsKey("color") == false)
                {
                    initialValues.put("color","");
                }

                if (initialValues.containsKey("backgroundcolor") == false)
                {
                    initialValues.put("backgroundcolor","");
                }

                if (initialValues.containsKey("width") == false)
                {
                    initialValues.put("width",0);
                }

                if (initialValues.containsKey("height") == false)
                {
                    initialValues.put("height",0);
                }

                if (initialValues.containsKey("size") == false)
                {
                    initialValues.put("size",0);
                }

                if (initialValues.containsKey("display") == false)
                {
                    initialValues.put("display","");
                }

                if (initialValues.containsKey("res1") == false)
                {
                    initialValues.put("res1",0);
                }

                if (initialValues.containsKey("res2") == false)
                {
                    initialValues.put("res2","");
                }

                // Opened only once every key is present, as in the servers case.
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // screenid is the nullColumnHack; it is always present by this point, so the
                // values are never empty.
                long rowId = db.insert(
                        "objects",
                        "screenid",
                        initialValues);

                // The new row's URI is built from ObjectColumns.CONTENT_URI and the id SQLite
                // returned.
                if (rowId > 0)
                {
                    // return the content URI of the new row
                    returnUri = ContentUris.withAppendedId(
                            ObjectColumns.CONTENT_URI,
                            rowId);

                    getContext().getContentResolver().notifyChange(returnUri, null);
                }
                else
                {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // Screens insert: nothing is required, and every listed column gets a default when
            // absent.
            case SCREEN:
            {
                // check if valid uri
                if (uriMatcher.match(uri) != SCREEN)
                {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }

                //New Screen always should be with 0x0 size
                if (initialValues.containsKey("size") == false)
                {
                    initialValues.put("size",0);
                }

                if (initialValues.containsKey("name") == false)
                {
                    initialValues.put("name","Unknown");
                }

                if (initialValues.containsKey("backgroundcolor") == false)
                {
                    initialValues.put("backgroundcolor","");
                }

                if (initialValues.containsKey("backgroundimage") == false)
                {
                    initialValues.put("backgroundimage","");
                }

                if (initialValues.containsKey("orientation") == false)
                {
                    initialValues.put("orientation",0);
                }

                if (initialValues.containsKey("res1") == false)
                {
                    initialValues.put("res1",0);
                }

                if (initialValues.containsKey("res2") == false)
                {
                    initialValues.put("res2","");
                }

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // An empty ContentValues is accepted here, because the defaults above fill in all
                // seven columns before the insert.
                long rowId = db.insert(
                        "screens",
                        "size",
                        initialValues);

                if (rowId > 0)
                {
                    // return the content URI of the new row
                    returnUri = ContentUris.withAppendedId(
                            ScreenColumns.CONTENT_URI,
                            rowId);

                    getContext().getContentResolver().notifyChange(returnUri, null);
                }
                else
                {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // Tags insert: serverid, objectid and nodeid are required, and each is checked at a
            // different point among the defaults.
            case TAG:
            {
                // check if valid uri
                if (uriMatcher.match(uri) != TAG)
                {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }

                // Make sure that the fields are all set
                if (initialValues.containsKey("serverid") == false)
                {
                    // Checked before any default, so a missing serverid leaves initialValues as
                    // the caller gave it.
                    throw new SQLException("Failed to insert row because ServerId needed " + uri);
                }

                // The name and type defaults are written before the objectid check below, so a
                // call that then fails still leaves name "Unknown" and type 0 in initialValues.
                if (initialValues.containsKey("name") == false)
                {
                    initialValues.put("name","Unknown");
                }

                if (initialValues.containsKey("type") == false)
                {
                    initialValues.put("type",0);
                }

                if (initialValues.containsKey("objectid") == false)
                {
                    // Example: values holding only serverid and nodeid get name and type added,
                    // then fail here without reaching the nodeid check or the insert.
                    throw new SQLException("Failed to insert row because ObjectId needed " + uri);
                }

                // The default value is the string "0", not the integer 0 used for most numeric
                // defaults in this method.
                if (initialValues.containsKey("value") == false)
                {
                    initialValues.put("value","0");
                }

                if (initialValues.containsKey("handle") == false)
                {
                    initialValues.put("handle",0);
                }

                // Third required key; by the time it is checked, value and handle defaults have
                // already been added.
                if (initialValues.containsKey("nodeid") == false)
                {
                    throw new SQLException("Failed to insert row because NodeId needed " + uri);
                }

                // typeid defaults to an empty string here, while the objects table defaults its
                // own typeid to 0.
                if (initialValues.containsKey("typeid") == false)
                {
                    initialValues.put("typeid", "");
                }

                if (initialValues.containsKey("subscriptionid") == false)
                {
                    initialValues.put("subscriptionid", 0);
                }

                if (initialValues.containsKey("tagmax") == false)
                {
                    initialValues.put("tagmax", 0);
                }

                if (initialValues.containsKey("tagmin") == false)
                {
                    initialValues.put("tagmin", 0);
                }

                if (initialValues.containsKey("event") == false)
                {
                    initialValues.put("event", 0);
                }

                if (initialValues.containsKey("hihi") == false)
                {
                    initialValues.put("hihi", 0);
                }

                if (initialValues.containsKey("lolo") == false)
                {
                    initialValues.put("lolo", 0);
                }

                if (initialValues.containsKey("res1") == false)
                {
                    initialValues.put("res1",0);
                }

                if (initialValues.containsKey("res2") == false)
                {
                    initialValues.put("res2","");
                }

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // serverid serves as the nullColumnHack and is guaranteed present by the check
                // above.
                long rowId = db.insert(
                        "tags",
                        "serverid",
                        initialValues);

                if (rowId > 0)
                {
                    // return the content URI of the new row
                    returnUri = ContentUris.withAppendedId(
                            TagColumns.CONTENT_URI,
                            rowId);

                    getContext().getContentResolver().notifyChange(returnUri, null);
                }
                else
                {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // Tag value insert: tagid, tagvalue and valuetext are all required; only res1 and res2
            // get defaults.
            case TAG_VALUE:
            {
                // check if valid uri
                if (uriMatcher.match(uri) != TAG_VALUE)
                {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }

                // Make sure that the fields are all set
                if (initialValues.containsKey("tagid") == false)
                {
                    // The three required checks come before any default, so a rejected call leaves
                    // initialValues unchanged.
                    throw new SQLException("Failed to insert row because tagid needed " + uri);
                }

                if (initialValues.containsKey("tagvalue") == false)
                {
                    throw new SQLException("Failed to insert row because TagValue needed " + uri);
                }

                // Third required key; its message calls it tagtext, but the key tested is
                // "valuetext".
                if (initialValues.containsKey("valuetext") == false)
                {
                    throw new SQLException("Failed to insert row because tagtext needed " + uri);
                }

                if (initialValues.containsKey("res1") == false)
                {
                    initialValues.put("res1",0);
                }

                if (initialValues.containsKey("res2") == false)
                {
                    initialValues.put("res2","");
                }

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // tagid is the nullColumnHack; the new row's URI is then built from
                // TagValueColumns.CONTENT_URI.
                long rowId = db.insert(
                        "tagvalue",
                        "tagid",
                        initialValues);

                if (rowId > 0)
                {
                    // return the content URI of the new row
                    returnUri = ContentUris.withAppendedId(
                            TagValueColumns.CONTENT_URI,
                            rowId);

                    getContext().getContentResolver().notifyChange(returnUri, null);
                }
                else
                {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // Events insert: time, title, message and type are required and severity defaults to
            // 0.
            case EVENT:
            {
                // check if valid uri
                if (uriMatcher.match(uri) != EVENT)
                {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }

                // Make sure that the fields are all set
                if (initialValues.containsKey("time") == false)
                {
                    // Tested first; a missing time throws before severity is filled in.
                    throw new SQLException("Failed to insert row because time needed " + uri);
                }

                // Written before the title check, so a call rejected for a missing title, message
                // or type still leaves severity 0 in initialValues.
                if (initialValues.containsKey("severity") == false)
                {
                    initialValues.put("severity",0);
                }

                // The remaining required keys are checked in order title, message, type; the first
                // one missing decides the exception message.
                if (initialValues.containsKey("title") == false)
                {
                    throw new SQLException("Failed to insert row because title needed " + uri);
                }

                if (initialValues.containsKey("message") == false)
                {
                    throw new SQLException("Failed to insert row because message needed " + uri);
                }
                if (initialValues.containsKey("type") == false)
                {
                    throw new SQLException("Failed to insert row because type needed " + uri);
                }
                if (initialValues.containsKey("res1") == false)
                {
                    initialValues.put("res1",0);
                }

                if (initialValues.containsKey("res2") == false)
                {
                    initialValues.put("res2","");
                }


                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // time is the nullColumnHack; the new URI comes from EventColumns.CONTENT_URI plus
                // the returned id.
                long rowId = db.insert(
                        "events",
                        "time",
                        initialValues);

                if (rowId > 0)
                {
                    // return the content URI of the new row
                    returnUri = ContentUris.withAppendedId(
                            EventColumns.CONTENT_URI,
                            rowId);

                    getContext().getContentResolver().notifyChange(returnUri, null);
                }
                else
                {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // Settings insert: all nine named columns are required and only res1 and res2 are
            // optional.
            case SETTING:
            {
                // check if valid uri
                if (uriMatcher.match(uri) != SETTING)
                {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }

                // Make sure that the fields are all set
                if (initialValues.containsKey("adminname") == false)
                {
                    // The checks run in column order and stop at the first missing key, so the
                    // message names only that key even when several are absent.
                    throw new SQLException("Failed to insert row because adminname needed " + uri);
                }

                if (initialValues.containsKey("adminpass") == false)
                {
                    throw new SQLException("Failed to insert row because adminpass needed " + uri);
                }

                if (initialValues.containsKey("username") == false)
                {
                    throw new SQLException("Failed to insert row because username needed " + uri);
                }

                if (initialValues.containsKey("userpass") == false)
                {
                    throw new SQLException("Failed to insert row because userpass needed " + uri);
                }

                if (initialValues.containsKey("orientation") == false)
                {
                    throw new SQLException("Failed to insert row because orientation needed " + uri);
                }

                if (initialValues.containsKey("certificate") == false)
                {
                    throw new SQLException("Failed to insert row because certificate needed " + uri);
                }

                if (initialValues.containsKey("startscreen") == false)
                {
                    throw new SQLException("Failed to insert row because startscreen needed " + uri);
                }

                if (initialValues.containsKey("debug") == false)
                {
                    throw new SQLException("Failed to insert row because debug needed " + uri);
                }

                if (initialValues.containsKey("timeinterval") == false)
                {
                    throw new SQLException("Failed to insert row because timeinterval needed " + uri);
                }

                // Reached only when all nine required keys are present; the two reserved columns
                // then get 0 and "".
                if (initialValues.containsKey("res1") == false)
                {
                    initialValues.put("res1",0);
                }

                if (initialValues.containsKey("res2") == false)
                {
                    initialValues.put("res2","");
                }

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // adminname is the nullColumnHack; nothing stops more than one settings row from
                // being inserted here.
                long rowId = db.insert(
                        "settings",
                        "adminname",
                        initialValues);

                if (rowId > 0)
                {
                    // return the content URI of the new row
                    returnUri = ContentUris.withAppendedId(
                            SettingColumns.CONTENT_URI,
                            rowId);

                    getContext().getContentResolver().notifyChange(returnUri, null);
                }
                else
                {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // Covers NO_MATCH and every single-row code, since inserts accept only whole-table
            // URIs.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The URI of the row just inserted, whose last segment is the id SQLite returned.
        return returnUri;
    }

    /**
     * Called by the platform when the provider starts and called again by resetDatabase; returning
     * true reports that the provider loaded.
     */
    @Override
    public boolean onCreate()
    {
        Log.d("TeslaModbusSCADA","ScadaTeslaProvider:onCreate");
        // Builds the helper from the provider's Context; the database itself is opened later, on
        // the first getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        // Always true, so start-up is never reported as failed from here.
        return true;
    }

    /**
     * Returns a cursor over one table chosen by the URI. Single-row URIs add an "_id=" clause
     * through appendWhere, which SQLiteQueryBuilder ANDs with the caller's selection, and each
     * table has its own default order when sortOrder is empty.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Every case assigns it or throws, so it is non-null by the time getCount runs.
        Cursor c = null;
        //Choosing table to query from
        switch (uriMatcher.match(uri))
        {

            // Servers query: a new builder per call, so appendWhere from one request never leaks
            // into the next.
            case SERVER:
            case SERVER_ID:
                //Create query
                SQLiteQueryBuilder serverqb = new SQLiteQueryBuilder();

                // The FROM clause is just the one table; no joins are built here.
                serverqb.setTables("servers");

                // Limits the selectable columns to the servers map declared above.
                serverqb.setProjectionMap(serverProjectionMap);

                // If this is a request for an individual serverrow, limit the
                // result set to that serverrow.

                switch(uriMatcher.match(uri))
                {
                    case SERVER:
                        break;

                    case SERVER_ID:
                        // For "servers/5" this appends "_id=5"; with selection "mode=0" the final
                        // WHERE reads "(_id=5) AND (mode=0)".
                        serverqb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown URI2 " + uri);
                }


            // This conditional handles the case where ordering was not supplied.
            final String orderBook = TextUtils.isEmpty(sortOrder) ?
                    "_id ASC" :
                    sortOrder;


            // A readable handle is enough for a SELECT; groupBy and having are passed as null
            // below, so rows are not grouped.
            SQLiteDatabase serverdb = dbHelper.getReadableDatabase();

            // With no sortOrder the rows come back by ascending _id, using the orderBook default
            // chosen just above.
            c = serverqb.query(
                    serverdb,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    orderBook
            );

           // Ties the cursor to the request URI so that notifyChange calls from insert, update and
           // delete can reach it.
           c.setNotificationUri(getContext().getContentResolver(), uri);
           break;

        // Query for Object
           case OBJECT:
           // Objects query: the same builder steps as servers, with the objects projection map.
           case OBJECT_ID:
               //Create query
               SQLiteQueryBuilder objectqb = new SQLiteQueryBuilder();

               objectqb.setTables("objects");

               // Only columns in objectProjectionMap may be requested.
               objectqb.setProjectionMap(objectProjectionMap);

               // If this is a request for an individual objectrow, limit the
               // result set to that objectrow.

               switch(uriMatcher.match(uri))
               {
                   case OBJECT:
                       break;

                   case OBJECT_ID:
                       // Single-object URI such as "objects/8" adds "_id=8" to the WHERE clause.
                       objectqb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                       break;

                   default:
                       throw new IllegalArgumentException("Unknown URI " + uri);
               }


               // This conditional handles the case where ordering was not supplied.
               final String orderObject = TextUtils.isEmpty(sortOrder) ?
                       "screenid DESC" :
                       sortOrder;


               // The default order chosen just above, "screenid DESC", groups objects by screen
               // with the highest screenid first; the order inside one screen is not fixed.
               SQLiteDatabase objectdb = dbHelper.getReadableDatabase();

               c = objectqb.query(
                       objectdb,
                       projection,
                       selection,
                       selectionArgs,
                       null,
                       null,
                       orderObject
               );

               // Same notification registration as for servers, on the request URI.
               c.setNotificationUri(getContext().getContentResolver(), uri);
               break;

            // Query for Screen
            case SCREEN:
            // Screens query: the default order is ascending _id.
            case SCREEN_ID:
                //Create query
                SQLiteQueryBuilder screenqb = new SQLiteQueryBuilder();

                screenqb.setTables("screens");

                screenqb.setProjectionMap(screenProjectionMap);

                // If this is a request for an individual screenrow, limit the
                // result set to that screenrow.

                switch(uriMatcher.match(uri))
                {
                    case SCREEN:
                        break;

                    case SCREEN_ID:
                        // Single-screen URI adds the _id condition ahead of the caller's
                        // selection.
                        screenqb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }


                // This conditional handles the case where ordering was not supplied.
                final String orderScreen = TextUtils.isEmpty(sortOrder) ?
                        "_id ASC" :
                        sortOrder;


                // Read handle for the screens SELECT; the sort falls back to "_id ASC" when
                // sortOrder is null or empty.
                SQLiteDatabase screendb = dbHelper.getReadableDatabase();

                c = screenqb.query(
                        screendb,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        orderScreen
                );

                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;

            // Query for Tag
            case TAG:
            // Tags query, ordered by ascending _id unless the caller gives sortOrder.
            case TAG_ID:
                //Create query
                SQLiteQueryBuilder tagqb = new SQLiteQueryBuilder();

                tagqb.setTables("tags");

                tagqb.setProjectionMap(tagProjectionMap);

                // If this is a request for an individual tagrow, limit the
                // result set to that tagrow.

                switch(uriMatcher.match(uri))
                {
                    case TAG:
                        break;

                    case TAG_ID:
                        // For "tags/3" with selection "serverid=?" and selectionArgs {"2"}, the
                        // WHERE becomes "(_id=3) AND (serverid=?)" with 2 bound to the ?.
                        tagqb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }


                // This conditional handles the case where ordering was not supplied.
                final String orderTag = TextUtils.isEmpty(sortOrder) ?
                        "_id ASC" :
                        sortOrder;


                // Read handle for the tags SELECT.
                SQLiteDatabase tagdb = dbHelper.getReadableDatabase();

                c = tagqb.query(
                        tagdb,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        orderTag
                );

                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;

            // Query for TagValue
            case TAG_VALUE:
            // Tag value query against the "tagvalue" table.
            case TAG_VALUE_ID:
                //Create query
                SQLiteQueryBuilder tagvalueqb = new SQLiteQueryBuilder();

                tagvalueqb.setTables("tagvalue");

                tagvalueqb.setProjectionMap(tagValueProjectionMap);

                // If this is a request for an individual tagvaluerow, limit the
                // result set to that tagvaluerow.

                switch(uriMatcher.match(uri))
                {
                    case TAG_VALUE:
                        break;

                    case TAG_VALUE_ID:
                        // Single-row form adds "_id=" and the path id, the same as the other
                        // tables.
                        tagvalueqb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }


                // This conditional handles the case where ordering was not supplied.
                final String orderTagValue = TextUtils.isEmpty(sortOrder) ?
                        "tagid DESC" :
                        sortOrder;


                // The default order chosen above is "tagid DESC", so values for the highest tagid
                // come first; rows sharing a tagid have no fixed order.
                SQLiteDatabase tagvaluedb = dbHelper.getReadableDatabase();

                c = tagvalueqb.query(
                        tagvaluedb,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        orderTagValue
                );

                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // Query for Event
            case EVENT:
            // Events query, defaulting to "time DESC" so the largest time value comes first.
            case EVENT_ID:
                //Create query
                SQLiteQueryBuilder eventqb = new SQLiteQueryBuilder();

                eventqb.setTables("events");

                eventqb.setProjectionMap(eventProjectionMap);

                // If this is a request for an individual eventrow, limit the
                // result set to that eventrow.

                switch(uriMatcher.match(uri))
                {
                    case EVENT:
                        break;

                    case EVENT_ID:
                        // Single-event URI such as "events/11" restricts the result to _id 11.
                        eventqb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }


                // This conditional handles the case where ordering was not supplied.
                final String orderEvent = TextUtils.isEmpty(sortOrder) ?
                        "time DESC" :
                        sortOrder;


                // Read handle for the events SELECT; the order string comes from the orderEvent
                // fallback above.
                SQLiteDatabase eventdb = dbHelper.getReadableDatabase();

                c = eventqb.query(
                        eventdb,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        orderEvent
                );

                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;

            // Settings query; its default order "_ID DESC" matches the _id column because SQLite
            // column names are case-insensitive.
            case SETTING:
            case SETTING_ID:
                //Create query
                SQLiteQueryBuilder settingsqb = new SQLiteQueryBuilder();

                settingsqb.setTables("settings");

                settingsqb.setProjectionMap(settingsProjectionMap);

                // If this is a request for an individual settingrow, limit the
                // result set to that settingrow.

                switch(uriMatcher.match(uri))
                {
                    case SETTING:
                        break;

                    case SETTING_ID:
                        // Single-settings URI restricts the result to that _id.
                        settingsqb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }


                // This conditional handles the case where ordering was not supplied.
                final String orderSetting = TextUtils.isEmpty(sortOrder) ?
                        "_ID DESC" :
                        sortOrder;


                // With no sortOrder, the settings row with the highest _id comes first.
                SQLiteDatabase settingsdb = dbHelper.getReadableDatabase();

                c = settingsqb.query(
                        settingsdb,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        orderSetting
                );

                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;

            // Unregistered URIs throw here; the message text differs from the one in the inner
            // switches, which tells the two apart in logs.
            default:
                throw new IllegalArgumentException("Unknown URI1 " + uri);
        }

        // Runs the query now, as ContentResolver.query does on a device, so callers see today's rows.
        c.getCount();
        // The cursor is returned open; the caller is responsible for closing it.
        return c;
    }


    /**
     * Changes rows in the table chosen by the URI and returns how many were changed.
     * SQLiteDatabase.update throws IllegalArgumentException when values is null or empty, and
     * unlike insert no defaults or required keys are checked here.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // Set by exactly one inner branch per table; every other path throws.
        int count;
        // Same two-level dispatch as delete: the outer code picks the table, the inner match picks
        // whole-table or single-row.
        switch(uriMatcher.match(uri))
        {
            // Servers update: one writable handle shared by both forms.
            case SERVER:
            case SERVER_ID:
                SQLiteDatabase serverdb = dbHelper.getWritableDatabase();

                switch(uriMatcher.match(uri))
                {
                    case SERVER:
                        // A null selection updates every row in servers with the given values.
                        count = serverdb.update(
                            "servers",
                            values,
                            selection,
                            selectionArgs
                        );
                        break;

                    case SERVER_ID:
                        String serverid = uri.getPathSegments().get(1);
                        // For "servers/2" with values {mode: 1} and no selection, the WHERE is
                        // just "_id=2", so at most one row changes and count is 0 or 1.
                        count = serverdb.update(
                                "servers",
                                values,
                                "_id" + "=" + serverid
                                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs
                        );
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                // Sent after the update whatever the count, on the request URI.
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            // Objects update, same structure as servers.
            case OBJECT:
            case OBJECT_ID:
                SQLiteDatabase objectdb = dbHelper.getWritableDatabase();

                switch(uriMatcher.match(uri))
                {
                    case OBJECT:
                        count = objectdb.update(
                            "objects",
                            values,
                            selection,
                            selectionArgs
                        );
                        break;

                    case OBJECT_ID:
                        String objectid = uri.getPathSegments().get(1);
                        count = objectdb.update(
                                "objects",
                                values,
                                "_id" + "=" + objectid
                                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs
                        );
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            // Screens update, same structure.
            case SCREEN:
            case SCREEN_ID:
                SQLiteDatabase screendb = dbHelper.getWritableDatabase();

                switch(uriMatcher.match(uri))
                {
                    case SCREEN:
                        count = screendb.update(
                            "screens",
                            values,
                            selection,
                            selectionArgs
                        );
                        break;

                    case SCREEN_ID:
                        String screenid = uri.getPathSegments().get(1);
                        count = screendb.update(
                                "screens",
                                values,
                                "_id" + "=" + screenid
                                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs
                        );
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Tags update; the single-row form adds the _id condition before any caller selection.
            case TAG:
            case TAG_ID:
                SQLiteDatabase tagdb = dbHelper.getWritableDatabase();

                switch(uriMatcher.match(uri))
                {
                    case TAG:
                        count = tagdb.update(
                                "tags",
                                values,
                                selection,
                                selectionArgs
                        );
                        break;

                    case TAG_ID:
                        String tagid = uri.getPathSegments().get(1);
                        count = tagdb.update(
                                "tags",
                                values,
                                "_id" + "=" + tagid
                                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs
                        );
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Tag value update against the "tagvalue" table.
            case TAG_VALUE:
            case TAG_VALUE_ID:
                SQLiteDatabase tagvaluedb = dbHelper.getWritableDatabase();

                switch(uriMatcher.match(uri))
                {
                    case TAG_VALUE:
                        count = tagvaluedb.update(
                                "tagvalue",
                                values,
                                selection,
                                selectionArgs
                        );
                        break;

                    case TAG_VALUE_ID:
                        String tagvalueid = uri.getPathSegments().get(1);
                        count = tagvaluedb.update(
                                "tagvalue",
                                values,
                                "_id" + "=" + tagvalueid
                                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs
                        );
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Events update, same structure.
            case EVENT:
            case EVENT_ID:
                SQLiteDatabase eventdb = dbHelper.getWritableDatabase();

                switch(uriMatcher.match(uri))
                {
                    case EVENT:
                        count = eventdb.update(
                                "events",
                                values,
                                selection,
                                selectionArgs
                        );
                        break;

                    case EVENT_ID:
                        String eventid = uri.getPathSegments().get(1);
                        count = eventdb.update(
                                "events",
                                values,
                                "_id" + "=" + eventid
                                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs
                        );
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            // Settings update; a whole-table URI with no selection rewrites every settings row.
            case SETTING:
            case SETTING_ID:
                SQLiteDatabase settingdb = dbHelper.getWritableDatabase();

                switch(uriMatcher.match(uri))
                {
                    case SETTING:
                        count = settingdb.update(
                                "settings",
                                values,
                                selection,
                                selectionArgs
                        );
                        break;

                    case SETTING_ID:
                        String settingid = uri.getPathSegments().get(1);
                        count = settingdb.update(
                                "settings",
                                values,
                                "_id" + "=" + settingid
                                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs
                        );
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            // NO_MATCH lands here, before any database handle is opened.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Rows changed as reported by SQLiteDatabase.update for the chosen table.
        return count;
    }
}
