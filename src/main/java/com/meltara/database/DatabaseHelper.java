/*
 * Keeps the local SQLite state of a signal-driven workflow engine: workflows, their links to
 * beacons, Wi-Fi access points and geofence locations, the latest scan readings, outgoing logs and
 * one preference row. getInstance opens the database once and stores the writable handle in the
 * static database field. The static methods that take no database argument all use that field, so
 * getInstance must have run first. Bundles are written with insertWorkflowInfo or
 * insertOrUpdateWorkflowInfoLocation, and scans feed the beacon and wifi tables through insert and
 * update calls. The ranking queries join wf_intersection with those readings and wf to build
 * Workflow objects with an ENTER, EXIT or OTHER status, and status updates are written back to wf
 * and wf_intersection. Log reads return only rows that update*LogSendStatus has marked with
 * send_status 1, and most failures are logged and swallowed.
 */
package com.meltara.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltara.settings.ActionState;
import com.meltara.log.Logger;
import com.meltara.model.BeaconInfo;
import com.meltara.model.BeaconLog;
import com.meltara.model.DeviceStatus;
import com.meltara.model.GeofenceLog;
import com.meltara.model.GeoPoint;
import com.meltara.model.Preference;
import com.meltara.model.TriggerType;
import com.meltara.model.WifiScanInfo;
import com.meltara.model.WifiLog;
import com.meltara.model.Workflow;
import com.meltara.model.WorkflowBundle;
import com.meltara.model.WorkflowStatus;
import com.meltara.util.ApiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends SQLiteOpenHelper so that Android calls onCreate when the database file is first made and
 * onUpgrade when the configured version is raised. Apart from those hooks and getPreferenceInfo,
 * every member is static and works on the shared handle.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Log tag passed to every Log and Logger call in this class that takes a tag.
     */
    public static final String TAG = "a";
    
    /**
     * Singleton helper. It is volatile so that the double-checked locking in getInstance publishes
     * a fully built object to other threads. closeDatabase resets it to null, and the next
     * getInstance call then builds a new helper and opens the file again.
     */
    protected static volatile DatabaseHelper instance = null;
    /**
     * Shared writable handle used by most static methods. It is null until getInstance has run,
     * and it stays null if that open attempt threw. closeDatabase closes it but leaves the
     * reference in place until the next getInstance call replaces it.
     */
    public static SQLiteDatabase database = null;

    /**
     * Name and version come from ActionState.AppInfo. A null cursor factory means SQLiteOpenHelper
     * uses its default cursors. Raising databaseVersion makes the next open call onUpgrade, which
     * rebuilds every table.
     */
    private DatabaseHelper(Context context) {
        super(context, ActionState.AppInfo.databaseName, null, ActionState.AppInfo.databaseVersion);

        Logger.debug(TAG, "[ICDatabaseHelper] Create or Open database : " + ActionState.AppInfo.databaseName);
    }

    /**
     * Returns the shared helper and builds it on the first call. The context is used only then;
     * later calls ignore the argument and return the same instance until closeDatabase clears it.
     */
    public static DatabaseHelper getInstance(Context context) {
        Logger.trace("[getInstance] context: " + context);

        // Double-checked locking; instance is volatile and set only after the database is opened,
        // so a second thread never sees a helper whose database field is not yet set. The static
        // database field is only set on the first call, and stays null if opening fails.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    Logger.trace("[getInstance] instance creation");
                    DatabaseHelper helper = new DatabaseHelper(context);
                    try {
                        Logger.info(TAG, "[getInstance] Creating or opening the database ( " + ActionState.AppInfo.databaseName + " ).");
                        // getWritableDatabase runs onCreate for a new file, or onUpgrade after a
                        // version raise, before it returns. The schema therefore exists before the
                        // handle is published in the static field.
                        database = helper.getWritableDatabase();
                    } catch (SQLiteException e) {
                        Logger.exception(e, TAG, "[getInstance] Cound not create and/or open the database ( " + (ActionState.AppInfo.databaseName) +
                                " ) that will be used for reading and writing.", e);
                    }
                    // Assigned even when the open threw. Later calls then get a helper while the
                    // static database field is still null.
                    instance = helper;
                }
            }
        }

        return instance;
    }

    /**
     * Called by SQLiteOpenHelper for a new file and by onUpgrade. It drops all ten tables,
     * recreates them and then empties them. The drops and creates share one try block, so the
     * first failing statement ends that sequence, but clearAllTables still runs afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            Logger.info(TAG, "[onCreate] iCignal DB table created");

            // The drops let onUpgrade reuse this method to rebuild from scratch. Any stored rows
            // and any old column layout are discarded, including the preference row.
            db.execSQL("DROP TABLE IF EXISTS wf");
            db.execSQL("DROP TABLE IF EXISTS wf_intersection");
            db.execSQL("DROP TABLE IF EXISTS beacon");
            db.execSQL("DROP TABLE IF EXISTS location");
            db.execSQL("DROP TABLE IF EXISTS polygon");
            db.execSQL("DROP TABLE IF EXISTS wifi");
            db.execSQL("DROP TABLE IF EXISTS log");
            db.execSQL("DROP TABLE IF EXISTS geofence_log");
            db.execSQL("DROP TABLE IF EXISTS wifi_log");
            db.execSQL("DROP TABLE IF EXISTS preference");

            // One row per workflow, keyed by wf_id. status is the local run state: it is set to
            // READY on insert and later changed by updateWorkflowStatus and by the gate and indoor
            // resets. signal_strength and break_signal_strength are the RSSI thresholds that the
            // ranking queries compare against to produce ENTER or EXIT.
            String createWorkflowTable = "CREATE TABLE IF NOT EXISTS wf ( " + 
                                            "wf_id CHAR(24) PRIMARY KEY, " + 
                                             "status CHAR(10), " + 
                                             "wf_status CHAR(24), " + 
                                             "wf_type CHAR(24), " + 
                                             "signal_strength INT(20), " + 
                                             "signal_wait_time INT(20), " + 
                                             "break_signal_strength INT(20), " + 
                                             "break_signal_wait_time INT(20), " + 
                                             "start_task_id CHAR(24), " + 
                                             "exit_task_id CHAR(24), " + 
                                             "wf_division CHAR(10), " + 
                                             "beforeStatus CHAR(10) " + 
                                         ") ";

            /**
             * beacon_id holds uuid+major+minor for beacons, the bssid for wifi
             * or the location id for geofences; rows are unique per (wf_id, beacon_id).
             */
            String createWorkflowIntersectionTable = "CREATE TABLE IF NOT EXISTS wf_intersection ( " + 
                                             "trigger_type CHAR(24), " + 
                                             "wf_id CHAR(24), " + 
                                             "beacon_id CHAR(60), " +
                                             "status CHAR(24), " + 
                                             "account_id CHAR(24), " + 
                                             "UNIQUE(wf_id, beacon_id) ON CONFLICT REPLACE " + 
                                         ")";

            // Latest reading per beacon, keyed by unique_id. It joins to
            // wf_intersection.beacon_id, which insertWorkflowInfo stores as upper-case
            // uuid+major+minor, so unique_id must be built the same way to match. is_suspend is
            // set to 0 by insertBeacon and updateBeaconSignal and to 1 by setAllBeaconsSuspended.
            String createBeaconTable = "CREATE TABLE IF NOT EXISTS beacon ( " + 
                                             "unique_id CHAR(60) PRIMARY KEY, " +
                                             "uuid CHAR(48), " + 
                                             "major INT(20), " + 
                                             "minor INT(20), " + 
                                             "rssi INT(20), " + 
                                             "txpower INT(20), " + 
                                             "distance DOUBLE(20), " + 
                                             "time_stamp LONG(32), " + 
                                             "is_suspend INT(1) " + 
                                         ")";


            // One row per geofence location. RADIAL locations fill latitude, longitude and radius.
            // POLYGONAL locations fill only the id and type, and their vertices go into the
            // polygon table.
            String createLocationTable = "CREATE TABLE IF NOT EXISTS location ( " + 
                                      "location_id CHAR(24) PRIMARY KEY, " + 
                                      "type CHAR(24), " + 
                                      "latitude DOUBLE, " + 
                                      "longitude DOUBLE, " + 
                                      "radius INT(11) " + 
                                      ")";

            // Polygon vertices, one row per point, with sequence holding the 0-based position
            // taken from the comma-separated lists. latitude and longitude are declared CHAR, and
            // getPolygonLocationList reads them back with getDouble.
            String createPolygonTable = "CREATE TABLE IF NOT EXISTS polygon ( " + 
                                      "location_id CHAR(24), " + 
                                      "sequence INT, " + 
                                      "latitude CHAR, " + 
                                      "longitude CHAR " + 
                                      ")";

            // Latest reading per access point, keyed by bssid. The ranking join compares bssid
            // with wf_intersection.beacon_id, which insertWorkflowInfo stores in lower case.
            // SQLite's default comparison is case-sensitive, so bssids must be inserted in lower
            // case to match.
            String createWifiTable = "CREATE TABLE IF NOT EXISTS wifi ( " + 
                                     "bssid CHAR(20) PRIMARY KEY, " + 
                                     "ssid CHAR(60), " + 
                                     "rssi INT(20), " + 
                                     "time_stamp LONG(32), " + 
                                     "is_suspend INT(1) " + 
                                     ")";
            // Beacon log entries. insertBeaconLog never sets time_stamp, so the column default
            // fills it with the local date and time at second resolution. send_status starts at 0,
            // and updateBeaconLogSendStatus sets it to 1 on every row.
            String createBeaconLogTable = "CREATE TABLE IF NOT EXISTS log ( " + 
                                     "time_stamp DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP, 'localtime')), " + 
                                     "uuid CHAR(48), " + 
                                     "major CHAR(20), " + 
                                     "minor CHAR(20), " + 
                                     "signal INT(20), " + 
                                     "txpower INT(20), " + 
                                     "send_status INT(1) " + 
                                     ")";

            // Location log entries. This class only marks, reads, dumps and deletes these rows,
            // and getGeofenceLogList returns only those with send_status 1.
            String createGeofenceLogTable = "CREATE TABLE IF NOT EXISTS geofence_log ( " + 
                                     "time_stamp DATETIME, " + 
                                     "latitude DOUBLE, " + 
                                     "longitude DOUBLE, " + 
                                     "altitude DOUBLE, " + 
                                     "accuracy DOUBLE, " + 
                                     "speed DOUBLE, " + 
                                     "bearing DOUBLE, " + 
                                     "send_status INT(1) " + 
                                     ")";

            // Wi-Fi log entries. connection_status is read as 1 for connected and any other value
            // for not connected. As with the other logs, only rows with send_status 1 are returned
            // by getWifiLogList.
            String createWifiLogTable = "CREATE TABLE IF NOT EXISTS wifi_log ( " + 
                                     "time_stamp DATETIME, " + 
                                     "bssid CHAR(20), " + 
                                     "ssid CHAR(60), " + 
                                     "signal INT(20), " + 
                                     "frequency INT(20), " + 
                                     "connection_status INT(1), " + 
                                     "send_status INT(1) " + 
                                     ")";


            // Settings keyed by apiKey. Flags are stored as 0 or 1 and the two lists as JSON text.
            // insertOrUpdatePreference replaces the row that has the same apiKey, while a
            // different key adds a second row, and getPreferenceInfo then ends up with the values
            // of the last row the cursor returns.
            String createPreferenceTable = "CREATE TABLE IF NOT EXISTS preference ( " + 
                                     "beaconSignalTimeout INT(20), " +  
                                     "logBufferSize INT(20), " +  
                                     "logInterval INT(20), " +  
                                     "networkTimeout INT(20), " +  
                                     "networkRetry INT(20), " +  
                                     "networkRetryInterval INT(20), " +  
                                     "normBufferSize INT(20), " +  
                                     "sendWaitTime INT(20), " +  
                                     "geofenceLimitSize INT(20), " +  
                                     "serviceCallInterval INT(20), " +  
                                     "wifiTimeout INT(20), " +  
                                     "wifiWFExpiredDate INT(20), " +  
                                     "beaconScanInterval DOUBLE(20), " +  
                                     "beaconIdleInterval DOUBLE(20), " +  
                                     "geofenceLimitDistance DOUBLE(20), " +  
                                     "geofenceAccuracyDistance DOUBLE(20), " +  
                                     "geofenceAccuracyFlag INT(0), " +  
                                     "sendLogFlag INT(0), " +  
                                     "activeBeaconFlag INT(0), " +  
                                     "activeGeofenceFlag INT(0), " +  
                                     "activeWifiFlag INT(0), " +  
                                     "activeUltraSonicFlag INT(0), " +  
                                     "manufacturerList VARCHAR(10), " +  
                                     "wifiMatchSsidList VARCHAR(10), " +  
                                     "apiKey CHAR(48) PRIMARY KEY, " + 
                                     "sdkversion CHAR(24), " + 
                                     "sdkoncreatetime LONG(32) " + 
                                     ")";


            // Create tables
            db.execSQL(createWorkflowTable);
            // Tables are created in the same order they were dropped. Nothing here declares
            // foreign keys, so the order only decides how far creation gets if one statement
            // fails.
            db.execSQL(createWorkflowIntersectionTable);
            db.execSQL(createBeaconTable);
            db.execSQL(createLocationTable);
            db.execSQL(createPolygonTable);
            db.execSQL(createWifiTable);
            db.execSQL(createBeaconLogTable);
            db.execSQL(createGeofenceLogTable);
            db.execSQL(createWifiLogTable);
            db.execSQL(createPreferenceTable);
        } catch (Exception e) {
            // Only a fixed message is written. The exception detail is dropped, and execution
            // continues to clearAllTables.
            Log.e(TAG, "[onCreate] exception error");
        }

        // Tables created a moment ago are already empty, so this matters only when a CREATE IF NOT
        // EXISTS found an existing table after a failed drop. clearAllTables catches its own
        // errors, including any about missing tables.
        clearAllTables(db);
    }

    /**
     * Any version raise rebuilds the whole schema through onCreate. oldVersion and newVersion are
     * not consulted, and every row, including the preference row, is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(TAG, "[onUpgrade] iCignal DB version change. DB table upgrade");
        onCreate(db);
    }

    /**
     * Deletes all rows from every table except preference, so settings survive closeDatabase. It
     * takes the database as an argument because onCreate calls it before the static field is set.
     * The deletes stop at the first failure, which is logged without its detail.
     */
    public static void clearAllTables(SQLiteDatabase db) {
        try {
            Logger.info(TAG, "[clearAllTable]");

            db.execSQL("DELETE FROM wf");
            db.execSQL("DELETE FROM wf_intersection");
            db.execSQL("DELETE FROM beacon");
            db.execSQL("DELETE FROM location");
            db.execSQL("DELETE FROM polygon");
            db.execSQL("DELETE FROM wifi");
            db.execSQL("DELETE FROM log");
            db.execSQL("DELETE FROM geofence_log");
            db.execSQL("DELETE FROM wifi_log");
        } catch (Exception e) {
            Log.e(TAG, "[clearAllTable] Exception error");
        }
    }

    /**
     * The order matters here. The wf delete finds its targets through the BEACON rows of
     * wf_intersection, so it must run before the next statement removes those rows. A wf_id that
     * is also linked under another trigger type loses its wf row too. After that, all beacon
     * readings are removed.
     */
    public static void clearBeaconTable() {
        try {
            database.execSQL("DELETE FROM wf WHERE wf_id IN (SELECT wf_id FROM wf_intersection WHERE trigger_type = '" +
                TriggerType.BEACON + "')");
            database.execSQL("DELETE FROM wf_intersection WHERE trigger_type = '" +
                TriggerType.BEACON + "'");
            database.execSQL("DELETE FROM beacon");

            // This dump is gated on beaconDebugEnabled, while the other dumps in this class use
            // debugEnabled.
            if (ActionState.beaconDebugEnabled == true) {
                logBeaconTable(database);
            }
        } catch (Exception e) {
            Log.e(TAG, "[clearBeaconTable] Exception error");
        }
    }

    /**
     * Same order rule as clearBeaconTable, applied to GEOFENCE links. All location and polygon
     * rows are then removed, whichever workflow they came from.
     */
    public static void clearGeofenceTable() {
        try {
            database.execSQL("DELETE FROM wf WHERE wf_id IN (SELECT wf_id FROM wf_intersection WHERE trigger_type = '" +
                TriggerType.GEOFENCE + "')");
            database.execSQL("DELETE FROM wf_intersection WHERE trigger_type = '" +
                TriggerType.GEOFENCE + "'");
            database.execSQL("DELETE FROM location");
            database.execSQL("DELETE FROM polygon");

        } catch (Exception e) {
            Log.e(TAG, "[clearGeofenceTable] Exception error");
        }
    }

    /**
     * Same order rule as clearBeaconTable, applied to WIFI links, followed by removal of every
     * stored access-point reading.
     */
    public static void clearWifiTable() {
        try {
            database.execSQL("DELETE FROM wf WHERE wf_id IN (SELECT wf_id FROM wf_intersection WHERE trigger_type = '" +
                TriggerType.WIFI + "')");
            database.execSQL("DELETE FROM wf_intersection WHERE trigger_type = '" +
                TriggerType.WIFI + "'");

            database.execSQL("DELETE FROM wifi");
        } catch (Exception e) {
            Log.e(TAG, "[clearWifiTable] Exception error");
        }
    }

    /**
     * The debug dump runs after the delete even if the delete failed, so it shows whatever rows
     * remain.
     */
    public static void clearBeaconLogTable() {
        try {
            database.execSQL("DELETE FROM log");
        } catch (Exception e) {
            Log.e(TAG, "[clearBeaconLogTable] Exception error");
        }

        if (ActionState.debugEnabled == true) {
            logBeaconLogTable();
        }
    }

    /**
     * Removes every geofence log row, whether it has been sent or not, and dumps the table
     * afterwards in debug mode.
     */
    public static void clearGeofenceLogTable() {
        try {
            database.execSQL("DELETE FROM geofence_log");

        } catch (Exception e) {
            Log.e(TAG, "[clearGeofenceLogTable] Exception error");
        }

        if (ActionState.debugEnabled == true) {
            logGeofenceLogTable();
        }
    }

    /**
     * Removes every Wi-Fi log row, whether it has been sent or not, and dumps the table afterwards
     * in debug mode.
     */
    public static void clearWifiLogTable() {
        try {
            database.execSQL("DELETE FROM wifi_log");

        } catch (Exception e) {
            Log.e(TAG, "[clearWifiLogTable] Exception error");
        }

        if (ActionState.debugEnabled == true) {
            logWifiLogTable();
        }
    }

    /**
     * Trace-level dump of selected wf columns. It returns quietly if the query throws. Its
     * messages carry the prefix getWorkflowTableInfo, so search the log for that name.
     */
    private static void logWorkflowTable(final SQLiteDatabase db) {
        Cursor workflowCursor = null;

        try {
            String selectWorkflowTable = "SELECT * FROM wf";
            workflowCursor = db.rawQuery(selectWorkflowTable, null);

        } catch (Exception e) {
            Logger.error(TAG, "[getWorkflowTableInfo] Exception error: " + e.getMessage());
            return;
        }
        
        Logger.trace("[getWorkflowTableInfo] wf_id   status   start_task_id   exit_task_id\t wf_type");

        // The cursor is closed only after this loop completes.
        while (workflowCursor.moveToNext()) {
            String workflowId = workflowCursor.getString(workflowCursor.getColumnIndex("wf_id"));
            String status = workflowCursor.getString(workflowCursor.getColumnIndex("status"));
            String startTaskId = workflowCursor.getString(workflowCursor.getColumnIndex("start_task_id"));
            String exitTaskId = workflowCursor.getString(workflowCursor.getColumnIndex("exit_task_id"));
            String wfType = workflowCursor.getString(workflowCursor.getColumnIndex("wf_type"));
            
            Logger.trace("[getWorkflowTableInfo] " + workflowId + " " + status + " " + startTaskId + " " + exitTaskId + " " + wfType);
        }

        Logger.trace("[getWorkflowTableInfo] -------------------------------------------------------------------");

        workflowCursor.close();
    }

    /**
     * Trace-level dump of the beacon table under the prefix getBeaconTableInfo. Numeric columns
     * are read with getString, so they print as their text form.
     */
    private static void logBeaconTable(final SQLiteDatabase db) {
        Cursor beaconCursor = null;

        try {
            String selectBeaconTable = "SELECT * FROM beacon";
            beaconCursor = db.rawQuery(selectBeaconTable, null);

        } catch (Exception e) {
            Logger.error(TAG, "[getBeaconTableInfo] Exception error: " + e.getMessage());
            return;
        }

        Logger.trace("[getBeaconTableInfo] unique_id   uuid   status   major   minor\t  rssi   txpower\ttime_stamp");
        
        while (beaconCursor.moveToNext()) {
            String uniqueId = beaconCursor.getString(beaconCursor.getColumnIndex("unique_id"));
            String uuid = beaconCursor.getString(beaconCursor.getColumnIndex("uuid"));
            String major = beaconCursor.getString(beaconCursor.getColumnIndex("major"));
            String minor = beaconCursor.getString(beaconCursor.getColumnIndex("minor"));
            String rssi = beaconCursor.getString(beaconCursor.getColumnIndex("rssi"));
            String txPower = beaconCursor.getString(beaconCursor.getColumnIndex("txpower"));
            String timestamp = beaconCursor.getString(beaconCursor.getColumnIndex("time_stamp"));

            Logger.trace("[getBeaconTableInfo] " + uniqueId + " " + uuid + " " + major + " " + minor + " " 
                + rssi + " " + txPower + " " + timestamp);
        }

        Logger.trace("[getBeaconTableInfo] -------------------------------------------------------------------");

        beaconCursor.close();
    }

    /**
     * Dump of the wifi table. The frame lines go to debug level and the rows to trace level, so
     * only the frame shows when trace output is off.
     */
    private static void logWifiTable(final SQLiteDatabase db) {
        Cursor wifiCursor = null;

        try {
            String selectWifiTable = "SELECT * FROM wifi";
            wifiCursor = db.rawQuery(selectWifiTable, null);

        } catch (Exception e) {
            Logger.error(TAG, "[getWifiTableInfo] Exception error: " + e.getMessage());
            return;
        }

        Logger.debug(TAG, "[getWifiTableInfo] -------------------------------------------------------------------");
        Logger.trace("[getWifiTableInfo] bssid   ssid   rssi   time_stamp   is_suspend");
        
        while (wifiCursor.moveToNext()) {
            String bssid = wifiCursor.getString(wifiCursor.getColumnIndex("bssid"));
            String ssid = wifiCursor.getString(wifiCursor.getColumnIndex("ssid"));
            String rssi = wifiCursor.getString(wifiCursor.getColumnIndex("rssi"));
            String timeStamp = wifiCursor.getString(wifiCursor.getColumnIndex("time_stamp"));
            String isSuspend = wifiCursor.getString(wifiCursor.getColumnIndex("is_suspend"));

            Logger.trace("[getWifiTableInfo] " + bssid + " " + ssid + " " + rssi + " " + timeStamp + " " 
                + isSuspend);
        }

        Logger.debug(TAG, "[getWifiTableInfo] -------------------------------------------------------------------");

        wifiCursor.close();
    }

    /**
     * Trace-level dump of the location table under the prefix getLocationTableInfo. Polygon
     * locations print null coordinates and radius.
     */
    private static void logLocationTable(final SQLiteDatabase db) {
        Cursor locationCursor = null;

        try {
            String selectLocationTable = "SELECT * FROM location";
            locationCursor = db.rawQuery(selectLocationTable, null);

        } catch (Exception e) {
            Logger.error(TAG, "[getLocationTableInfo] Exception error: " + e.getMessage());
            return;
        }

        Logger.trace("[getLocationTableInfo] location_id\ttype\tlatitude\tlongitude\tradius");
        
        while (locationCursor.moveToNext()) {
            String locationId = locationCursor.getString(locationCursor.getColumnIndex("location_id"));
            String type = locationCursor.getString(locationCursor.getColumnIndex("type"));
            String latitude = locationCursor.getString(locationCursor.getColumnIndex("latitude"));
            String longitude = locationCursor.getString(locationCursor.getColumnIndex("longitude"));
            String radius = locationCursor.getString(locationCursor.getColumnIndex("radius"));

            Logger.trace("[getLocationTableInfo] " + locationId + " " + type + " " + latitude + " " + longitude + " " + radius);
        }

        Logger.trace("[getLocationTableInfo] -------------------------------------------------------------------");

        locationCursor.close();
    }

    /**
     * Trace-level dump of polygon vertices in the order the query returns them. No ORDER BY is
     * applied, so read the sequence column for vertex order.
     */
    private static void logPolygonTable(final SQLiteDatabase db) {
        Cursor polygonCursor = null;

        try {
            String selectPolygonTable = "SELECT * FROM polygon";
            polygonCursor = db.rawQuery(selectPolygonTable, null);

        } catch (Exception e) {
            Logger.error(TAG, "[getPolygonTableInfo] Exception error: " + e.getMessage());
            return;
        }

        Logger.trace("[getPolygonTableInfo] location_id\tsequence\tlatitude\tlongitude");
        
        while (polygonCursor.moveToNext()) {
            String locationId = polygonCursor.getString(polygonCursor.getColumnIndex("location_id"));
            String sequence = polygonCursor.getString(polygonCursor.getColumnIndex("sequence"));
            String latitude = polygonCursor.getString(polygonCursor.getColumnIndex("latitude"));
            String longitude = polygonCursor.getString(polygonCursor.getColumnIndex("longitude"));

            Logger.trace("[getPolygonTableInfo] " + locationId + " " + sequence + " " + latitude + " " + longitude);
        }

        Logger.trace("[getPolygonTableInfo] -------------------------------------------------------------------");

        polygonCursor.close();
    }

    /**
     * Dump of the beacon log. Unlike the table dumps it reads the static database field rather
     * than a parameter. send_status shows 0 for unsent rows and 1 once updateBeaconLogSendStatus
     * has run.
     */
    private static void logBeaconLogTable() {
        Cursor beaconLogCursor = null;

        try {
            String selectBeaconLog = "SELECT * FROM log";
            beaconLogCursor = database.rawQuery(selectBeaconLog, null);

        } catch (Exception e) {
            Logger.error(TAG, "[getBeaconLogTableInfo] Exception error: " + e.getMessage());
            return;
        }

        Logger.debug(TAG, "[getBeaconLogTableInfo] -------------------------------------------------------------------");
        Logger.trace("[getBeaconLogTableInfo] uuid   major   minor\t  signal   time_stamp   send_status");

        while (beaconLogCursor.moveToNext()) {
            String uuid = beaconLogCursor.getString(beaconLogCursor.getColumnIndex("uuid"));
            String major = beaconLogCursor.getString(beaconLogCursor.getColumnIndex("major"));
            String minor = beaconLogCursor.getString(beaconLogCursor.getColumnIndex("minor"));
            String signal = beaconLogCursor.getString(beaconLogCursor.getColumnIndex("signal"));
            String txpower = beaconLogCursor.getString(beaconLogCursor.getColumnIndex("txpower"));
            String timeStamp = beaconLogCursor.getString(beaconLogCursor.getColumnIndex("time_stamp"));
            int sendStatus = beaconLogCursor.getInt(beaconLogCursor.getColumnIndex("send_status"));

            Logger.trace("[getBeaconLogTableInfo] " + uuid + " " + major + " " + minor + " " + 
                signal + " " + txpower + " " + timeStamp + "    " + sendStatus);
        }

        Logger.debug(TAG, "[getBeaconLogTableInfo] -------------------------------------------------------------------");

        beaconLogCursor.close();
    }

    /**
     * Public dump of the geofence log. Coordinates are read as doubles and time_stamp as text.
     */
    public static void logGeofenceLogTable() {
        Cursor geofenceLogCursor = null;

        try {
            String selectGeofenceLog = "SELECT * FROM geofence_log";
            geofenceLogCursor = database.rawQuery(selectGeofenceLog, null);

        } catch (Exception e) {
            Logger.error(TAG, "[getGeofenceLogTableInfo] Exception error: " + e.getMessage());
            return;
        }

        Logger.debug(TAG, "[getGeofenceLogTableInfo] -------------------------------------------------------------------");
        Logger.trace("[getGeofenceLogTableInfo] latitude   longitude   altitude\t  accuracy   speed   bearing   time_stamp   send_status");

        while (geofenceLogCursor.moveToNext()) {
            double latitude = geofenceLogCursor.getDouble(geofenceLogCursor.getColumnIndex("latitude"));
            double longitude = geofenceLogCursor.getDouble(geofenceLogCursor.getColumnIndex("longitude"));
            double altitude = geofenceLogCursor.getDouble(geofenceLogCursor.getColumnIndex("altitude"));
            double accuracy = geofenceLogCursor.getDouble(geofenceLogCursor.getColumnIndex("accuracy"));
            double speed = geofenceLogCursor.getDouble(geofenceLogCursor.getColumnIndex("speed"));
            double bearing = geofenceLogCursor.getDouble(geofenceLogCursor.getColumnIndex("bearing"));
            String timeStamp = geofenceLogCursor.getString(geofenceLogCursor.getColumnIndex("time_stamp"));
            int sendStatus = geofenceLogCursor.getInt(geofenceLogCursor.getColumnIndex("send_status"));

            Logger.trace("[getGeofenceLogTableInfo] " + latitude + " " + longitude + " " + altitude + " " + 
                accuracy + " " + speed + " " + bearing + " " + timeStamp + "    " + sendStatus);
        }

        Logger.debug(TAG, "[getGeofenceLogTableInfo] -------------------------------------------------------------------");

        geofenceLogCursor.close();
    }

    /**
     * Public dump of the Wi-Fi log. connection_status and send_status print as integers.
     */
    public static void logWifiLogTable() {
        Cursor wifiLogCursor = null;

        try {
            String selectWifiLog = "SELECT * FROM wifi_log";
            wifiLogCursor = database.rawQuery(selectWifiLog, null);

        } catch (Exception e) {
            Logger.error(TAG, "[getWifiLogTableInfo] Exception error: " + e.getMessage());
            return;
        }

        Logger.debug(TAG, "[getWifiLogTableInfo] -------------------------------------------------------------------");
        Logger.trace("[getWifiLogTableInfo] bssid   ssid   signal   frequency   connection_status   time_stamp   send_status");

        while (wifiLogCursor.moveToNext()) {
            String bssid = wifiLogCursor.getString(wifiLogCursor.getColumnIndex("bssid"));
            String ssid = wifiLogCursor.getString(wifiLogCursor.getColumnIndex("ssid"));
            String signal = wifiLogCursor.getString(wifiLogCursor.getColumnIndex("signal"));
            String frequency = wifiLogCursor.getString(wifiLogCursor.getColumnIndex("frequency"));
            int connectionStatus = wifiLogCursor.getInt(wifiLogCursor.getColumnIndex("connection_status"));
            String timeStamp = wifiLogCursor.getString(wifiLogCursor.getColumnIndex("time_stamp"));
            int sendStatus = wifiLogCursor.getInt(wifiLogCursor.getColumnIndex("send_status"));

            Logger.trace("[getWifiLogTableInfo] " + bssid + " " + ssid + " " + signal + " " + frequency + " " + 
                connectionStatus + " " + timeStamp + "    " + sendStatus);
        }

        Logger.debug(TAG, "[getWifiLogTableInfo] -------------------------------------------------------------------");

        wifiLogCursor.close();
    }

    /**
     * Refreshes the reading of one beacon by unique_id and marks it not suspended. It returns the
     * count of updated rows, so 0 covers both "no row with that key" and "the update threw". The
     * key must match the stored unique_id exactly.
     */
    public static int updateBeaconSignal(String key, int rssi, long timeStamp) {
        int retVal = 0;

        ContentValues cv = new ContentValues();
        cv.put("rssi", rssi);
        cv.put("time_stamp", timeStamp);
        cv.put("is_suspend", 0);

        try {
            retVal = database.update("beacon", cv, "unique_id=?", new String[]{key});
        } catch (Exception e) {
            retVal = 0;
            Log.e(TAG, "[updateBeaconTableForSignalInfo] exception error: " + e.getMessage());
        }

        // In debug mode every reading update dumps the whole beacon table, which costs one full
        // query per call.
        if (ActionState.debugEnabled == true) {
            logBeaconTable(database);
        }

        Logger.trace("[updateBeaconTableForSignalInfo] count: " + retVal);

        return retVal;
    }

    /**
     * Precondition: beacon.major and beacon.minor must be decimal integer strings. They are parsed
     * outside the try, so a value such as "7a" throws NumberFormatException to the caller. The
     * return value is the new rowid, -1 when insert reports a failure such as an existing
     * unique_id, or 0 when an exception was caught.
     */
    public static long insertBeacon(BeaconInfo beacon) {
        long retVal = 0;

        ContentValues values = new ContentValues();
        values.put("unique_id", beacon.uniqueId);
        values.put("uuid", beacon.uuid);
        values.put("major", Integer.parseInt(beacon.major));
        values.put("minor", Integer.parseInt(beacon.minor));
        values.put("rssi", beacon.rssi);
        values.put("txpower", beacon.txPower);
        values.put("distance", beacon.distance);
        values.put("time_stamp", beacon.timeStamp);
        values.put("is_suspend", 0);

        try {
            retVal = database.insert("beacon", null, values);
        } catch (Exception e) {
            retVal = 0;
            Log.e(TAG, "[insertBeaconTableForSignalInfo] exception error: " + e.getMessage());
        }

        if (ActionState.debugEnabled == true) {
            logBeaconTable(database);
        }

        Logger.trace("[insertBeaconTableForSignalInfo] count: " + retVal);

        return retVal;
    }

    /**
     * Adds an unsent entry with send_status 0 and lets the column default fill time_stamp. It
     * returns the rowid, -1 from insert on failure, or 0 when an exception was caught.
     */
    public static long insertBeaconLog(BeaconLog beaconLog) {
        long retVal = 0;

        ContentValues values = new ContentValues();
        values.put("uuid", beaconLog.uuid);
        values.put("major", beaconLog.major);
        values.put("minor", beaconLog.minor);
        // a zero signal is stored as -999
        values.put("signal", (beaconLog.signal == 0) ? -999 : beaconLog.signal);
        values.put("txpower", beaconLog.txPower);
        values.put("send_status", 0);

        try {
            retVal = database.insert("log", null, values);
        } catch (Exception e) {
            retVal = 0;
            Log.e(TAG, "[insertBeaconLogData] exception error: " + e.getMessage());
        }

        if (ActionState.debugEnabled == true) {
            logBeaconLogTable();
        }

        Logger.trace("[insertBeaconLogData] count: " + retVal);

        return retVal;
    }

    /**
     * Adds one access-point reading with is_suspend 0. A bssid that is already stored makes insert
     * return -1, and updateWifiSignal is the call that refreshes an existing row.
     */
    public static long insertWifi(WifiScanInfo wifiInfo) {
        long retVal = 0;

        ContentValues values = new ContentValues();
        values.put("bssid", wifiInfo.bssid);
        values.put("ssid", wifiInfo.ssid);
        values.put("rssi", wifiInfo.rssi);
        values.put("time_stamp", wifiInfo.timeStamp);
        values.put("is_suspend", 0);

        try {
            retVal = database.insert("wifi", null, values);
        } catch (Exception e) {
            retVal = 0;
            Log.e(TAG, "[insertWifiTableForSignalInfo] exception error: " + e.getMessage());
        }

        if (ActionState.debugEnabled == true) {
            logWifiTable(database);
        }

        Logger.trace("[insertWifiTableForSignalInfo] count: " + retVal);

        return retVal;
    }

    /**
     * Writes each workflow of the bundle with status READY and links it to its access points when
     * triggerType is WIFI, or to its beacons for any other triggerType. OR IGNORE keeps an
     * existing wf row untouched, so repeating a bundle does not reset its status or thresholds. On
     * wf_intersection the statement's OR IGNORE overrides the table's ON CONFLICT REPLACE, so an
     * existing link keeps its status.
     */
    public static void insertWorkflowInfo(final WorkflowBundle workflows, final TriggerType triggerType) {
        for (int i = 0; i < workflows.workflowList.size(); i++) {
            // Bind order is wf_id, wf_status, wf_type, start_task_id, exit_task_id, wf_division.
            // status is fixed to READY, and the four thresholds are written into the SQL text as
            // numbers. String.valueOf turns a null field into the text "null", so a null
            // workflowId is stored under the key "null".
            String insertWorkflowTableQuery = "INSERT OR IGNORE INTO wf ( " + 
                                            "wf_id, " + 
                                            "status, " + 
                                            "wf_status, " + 
                                            "wf_type, " + 
                                            "signal_strength, " + 
                                            "signal_wait_time, " + 
                                            "break_signal_strength, " + 
                                            "break_signal_wait_time, " + 
                                            "start_task_id, " + 
                                            "exit_task_id, " + 
                                            "wf_division " + 
                                            ") values ( ?, '" + 
                                            WorkflowStatus.READY.toString() + "', ?, ?, " + 
                                            workflows.workflowList.get(i).signalStrength + ", " + 
                                            workflows.workflowList.get(i).signalWaitTime + ", " + 
                                            workflows.workflowList.get(i).breakSignalStrength + ", " + 
                                            workflows.workflowList.get(i).breakSignalWaitTime + ", ?, ?, ? " + 
                                        ")";

            try {
                // A failed wf insert is logged, and the loop still goes on to insert that
                // workflow's links.
                database.execSQL(insertWorkflowTableQuery, new Object[]{
                        String.valueOf(workflows.workflowList.get(i).workflowId),
                        String.valueOf(workflows.workflowList.get(i).workflowStatus),
                        String.valueOf(workflows.workflowList.get(i).workflowType),
                        String.valueOf(workflows.workflowList.get(i).startTaskId),
                        String.valueOf(workflows.workflowList.get(i).exitTaskId),
                        String.valueOf(workflows.workflowList.get(i).workflowDivision)});
            } catch (Exception e) {
                Log.e(TAG, "[insertWorkflowInfo] exception error: " + e.getMessage());
            }

            // Example: the bssid AA:BB:CC:00:11:22 is stored as aa:bb:cc:00:11:22. It is then
            // found only when the wifi table holds the same lower-case text.
            if (triggerType.equals(TriggerType.WIFI)) {
                // wifi intersections are keyed by the lower-case bssid
                for (int j = 0; j < workflows.workflowList.get(i).wifiList.size(); j++) {
                    // Bind order matches the column list: wf_id, beacon_id, account_id. status is
                    // set to UNKNOWN and trigger_type to WIFI as literals.
                    Object[] intersectionArgs = new Object[]{
                            String.valueOf(workflows.workflowList.get(i).workflowId),
                            workflows.workflowList.get(i).wifiList.get(j).bssid.toLowerCase(),
                            String.valueOf(workflows.workflowList.get(i).accountId)};
                    String insertWifiIntersectionTableQuery = "INSERT OR IGNORE INTO wf_intersection ( " +
                                                "wf_id, " +
                                                "beacon_id, " + 
                                                "status, " + 
                                                "trigger_type, " + 
                                                "account_id " + 
                                            ") values ( ?, ?, '" + 
                                                DeviceStatus.UNKNOWN + "', '" + 
                                                TriggerType.WIFI + "', ? " +
                                            ")";

                    try {
                        database.execSQL(insertWifiIntersectionTableQuery, intersectionArgs);
                    } catch (Exception e) {
                        Log.e(TAG, "[insertWorkflowInfo][wifi] Exception error: " + e.getMessage());
                    }
                }
            } else {
                // beacon intersections are keyed by the upper-case uuid+major+minor
                for (int j = 0; j < workflows.workflowList.get(i).beaconList.size(); j++) {
                    // Example: uuid "ab12", major "7" and minor "3" are concatenated with no
                    // separator into the key "AB1273". The same concatenation, upper-cased, must
                    // be used for beacon.unique_id and for the beaconKey passed to
                    // getWorkflowInfoList.
                    Object[] intersectionArgs = new Object[]{
                            String.valueOf(workflows.workflowList.get(i).workflowId),
                            (workflows.workflowList.get(i).beaconList.get(j).uuid
                                    + workflows.workflowList.get(i).beaconList.get(j).major
                                    + workflows.workflowList.get(i).beaconList.get(j).minor).toUpperCase(),
                            String.valueOf(workflows.workflowList.get(i).accountId)};
                    String insertBeaconIntersectionTableQuery = "INSERT OR IGNORE INTO wf_intersection ( " +
                                                "wf_id, " +
                                                "beacon_id, " + 
                                                "status, " + 
                                                "trigger_type, " + 
                                                "account_id " + 
                                            ") values ( ?, ?, '" + 
                                                DeviceStatus.UNKNOWN + "', '" + 
                                                TriggerType.BEACON + "', ? " +
                                            ")";

                    try {
                        database.execSQL(insertBeaconIntersectionTableQuery, intersectionArgs);
                    } catch (Exception e) {
                        Log.e(TAG, "[insertWorkflowInfo][beacon] Exception error: " + e.getMessage());
                    }
                }
            }
        }

        // The three dumps run once after the whole bundle, not once per workflow.
        if (ActionState.debugEnabled == true) {
            logWorkflowTable(database);
            logBeaconTable(database);
            logWifiTable(database);
        }
    }

    /**
     * Writes every preference column in one INSERT OR REPLACE keyed by apiKey, so a call with an
     * existing key overwrites the entire row. Numbers and createTime are written into the SQL
     * text. Each flag becomes a CASE on its Java text: activeWifiFlag true gives 'true' = 'true'
     * and stores 1, while false stores 0.
     */
    public static void insertOrUpdatePreference(final Preference preference,
            final String apiKey,
            final String sdkVersion,
            final long createTime) {
        // The '1' and '0' texts are stored as integers through the columns' INT affinity, and
        // getPreferenceInfo reads them back with getInt.
        String insertPreferenceTableQuery = "INSERT OR REPLACE INTO preference ( " +
                                                "beaconSignalTimeout, " +
                                                "logBufferSize, " +
                                                "logInterval, " +
                                                "networkTimeout, " +
                                                "networkRetry, " +
                                                "networkRetryInterval, " +
                                                "normBufferSize, " + 
                                                "sendWaitTime, " + 
                                                "geofenceLimitSize, " + 
                                                "serviceCallInterval, " + 
                                                "wifiTimeout, " + 
                                                "wifiWFExpiredDate, " + 
                                                "beaconScanInterval, " + 
                                                "beaconIdleInterval, " + 
                                                "geofenceLimitDistance, " + 
                                                "geofenceAccuracyDistance, " + 
                                                "geofenceAccuracyFlag, " + 
                                                "sendLogFlag, " + 
                                                "activeBeaconFlag, " + 
                                                "activeGeofenceFlag, " + 
                                                "activeWifiFlag, " + 
                                                "activeUltraSonicFlag, " + 
                                                "manufacturerList, " +
                                                "wifiMatchSsidList, " + 
                                                "apiKey, " + 
                                                "sdkversion, " + 
                                                "sdkoncreatetime " +
                                            ") values ( " +
                                                preference.beaconSignalTimeout + ", " +
                                                preference.logBufferSize + ", " +
                                                preference.logInterval + ", " +
                                                preference.networkTimeout + ", " +
                                                preference.networkRetry + ", " +
                                                preference.networkRetryInterval + ", " + 
                                                preference.normBufferSize + ", " + 
                                                preference.sendWaitTime + ", " + 
                                                preference.geofenceLimitSize + ", " + 
                                                preference.serviceCallInterval + ", " + 
                                                preference.wifiTimeout + ", " + 
                                                preference.wifiWFExpiredDate + ", " + 
                                                preference.beaconScanInterval + ", " + 
                                                preference.beaconIdleInterval + ", " + 
                                                preference.geofenceLimitDistance + ", " + 
                                                preference.geofenceAccuracyDistance + ", " +

                                                " CASE WHEN('" + preference.geofenceAccuracyFlag + "' = 'true') THEN '1' ELSE '0' END , " +
                                                " CASE WHEN('" + preference.sendLogFlag + "' = 'true') THEN '1' ELSE '0' END , " +
                                                " CASE WHEN('" + preference.activeBeaconFlag + "' = 'true') THEN '1' ELSE '0' END , " +
                                                " CASE WHEN('" + preference.activeGeofenceFlag + "' = 'true') THEN '1' ELSE '0' END , " +
                                                " CASE WHEN('" + preference.activeWifiFlag + "' = 'true') THEN '1' ELSE '0' END , " +
                                                " CASE WHEN('" + preference.activeUltraSonicFlag + "' = 'true') THEN '1' ELSE '0' END , " +

                                                "?, " +
                                                "?, " +
                                                "?, " +  
                                                "?, " +
                                                createTime + " " + 
                                            ")";

        // Bind order follows the four placeholders: manufacturerList JSON, wifiMatchSsidList JSON,
        // apiKey, sdkVersion. A null apiKey becomes the text "null" through String.valueOf and is
        // stored as that key.
        Object[] preferenceArgs = new Object[]{
                String.valueOf(ApiUtils.toJson(preference.manufacturerList)),
                String.valueOf(ApiUtils.toJson(preference.wifiMatchSsidList)),
                String.valueOf(apiKey),
                String.valueOf(sdkVersion)};

        try {
            // The exception is caught without any rethrow, so a caller cannot tell whether the
            // preference was written.
            database.execSQL(insertPreferenceTableQuery, preferenceArgs);
            Logger.trace("[insertOrUpdatePreference] db : " + database);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Geofence counterpart of insertWorkflowInfo. OR REPLACE rewrites an existing wf row, which
     * resets its status to READY. For each location it inserts the location and its polygon
     * vertices only when the id is not already stored. It adds a GEOFENCE link only when no link
     * with the same location, workflow and account exists. It returns false as soon as a lookup
     * throws, leaving earlier writes in place, and true otherwise.
     */
    public static boolean insertOrUpdateWorkflowInfoLocation(final WorkflowBundle workflows) {
        String workflowId;
        ArrayList<String> beforeWorkflowIdList = new ArrayList<String>();
        ArrayList<String> beforeLocationIdList = new ArrayList<String>();

        // Insert workflows, each workflow includes its location data. Start
        for (int i = 0; i < workflows.workflowList.size(); i++) {
            workflowId = workflows.workflowList.get(i).workflowId;
            beforeWorkflowIdList.add(workflowId);

            // Same column and bind layout as in insertWorkflowInfo, but OR REPLACE drops the old
            // row first. Any column not listed, such as beforeStatus, is NULL again afterwards.
            String insertWorkflowTableQuery = "INSERT OR REPLACE INTO wf ( " + 
                                            "wf_id, " + 
                                            "status, " + 
                                            "wf_status, " + 
                                            "wf_type, " + 
                                            "signal_strength, " + 
                                            "signal_wait_time, " + 
                                            "break_signal_strength, " + 
                                            "break_signal_wait_time, " + 
                                            "start_task_id, " + 
                                            "exit_task_id, " + 
                                            "wf_division " + 
                                            ") values ( ?, '" + 
                                            WorkflowStatus.READY.toString() + "', ?, ?, " + 
                                            workflows.workflowList.get(i).signalStrength + ", " + 
                                            workflows.workflowList.get(i).signalWaitTime + ", " + 
                                            workflows.workflowList.get(i).breakSignalStrength + ", " + 
                                            workflows.workflowList.get(i).breakSignalWaitTime + ", ?, ?, ? " + 
                                        ")";

            try {
                database.execSQL(insertWorkflowTableQuery, new Object[]{
                        String.valueOf(workflowId),
                        String.valueOf(workflows.workflowList.get(i).workflowStatus),
                        String.valueOf(workflows.workflowList.get(i).workflowType),
                        String.valueOf(workflows.workflowList.get(i).startTaskId),
                        String.valueOf(workflows.workflowList.get(i).exitTaskId),
                        String.valueOf(workflows.workflowList.get(i).workflowDivision)});
            } catch (Exception e) {
                Log.e(TAG, "[insertOrUpdateWorkflowInfoLocation] exception error: " + e.getMessage());
            }

            // The steps for each location run in a fixed order: check for the location, insert it
            // if it is missing, check for the link, insert the link if it is missing.
            for (int j = 0; j < workflows.workflowList.get(i).locationList.size(); j++) {
                String beaconId;
                Cursor cursor = null;
                String locationId = null;
                String locationSql = "";

                beforeLocationIdList.add(workflows.workflowList.get(i).locationList.get(j).locationId);

                // Lookup by primary key, so at most one row comes back.
                locationSql = "SELECT " + 
                                "location_id " + 
                                "FROM location " +
                                "WHERE " + 
                                "location_id = ?";

                try {
                    cursor = database.rawQuery(locationSql, new String[]{
                            String.valueOf(workflows.workflowList.get(i).locationList.get(j).locationId)});
                } catch (Exception e) {
                    Log.e(TAG, "[insertOrUpdateWorkflowInfoLocation] exception error: " + e.getMessage());
                    return false;
                }

                // The loop keeps the last id it reads. When no row exists, locationId stays null
                // and the insert branch below runs.
                while (cursor.moveToNext()) {
                    locationId = cursor.getString(cursor.getColumnIndex("location_id"));
                }

                cursor.close();

                // only locations not stored yet are inserted
                if (locationId == null || locationId.length() <= 0) {
                    // Only the results RADIAL and POLYGONAL are handled. For any other value no
                    // location row is written, yet the link further down is still added.
                    String locationType = ApiUtils.toLocationShape(workflows.workflowList.get(i).locationList.get(j).type);

                    if (locationType.equals("RADIAL")) {    
                        // The radius goes into the SQL text. The latitudes and longitudes fields
                        // are bound as they are into the DOUBLE columns, and SQLite converts
                        // numeric text to a real when it stores the value.
                        String insertLocationTableQuery = "INSERT OR REPLACE INTO location ( " +
                                                "location_id, " +
                                                "type, " +
                                                "latitude, " +
                                                "longitude, " +
                                                "radius " +
                                                ") values ( ?, ?, ?, ?, " +
                                                Integer.toString(workflows.workflowList.get(i).locationList.get(j).radius) + " " + 
                                            ")";

                        try {
                            database.execSQL(insertLocationTableQuery, new Object[]{
                                    String.valueOf(workflows.workflowList.get(i).locationList.get(j).locationId),
                                    String.valueOf(workflows.workflowList.get(i).locationList.get(j).type),
                                    workflows.workflowList.get(i).locationList.get(j).latitudes,
                                    workflows.workflowList.get(i).locationList.get(j).longitudes});
                        } catch (Exception e) {
                            Log.e(TAG, "[insertOrUpdateWorkflowInfoLocation] exception error: " + e.getMessage());
                        }
                    } else if (locationType.equals("POLYGONAL")) {
                        // A polygon location row carries only its id and type. Its coordinates
                        // live in polygon rows that share the same location_id.
                        String insertLocationTableQuery = "INSERT OR REPLACE INTO location ( " + 
                                                "location_id, " + 
                                                "type " + 
                                                ") values ( ?, ? " + 
                                            ")";

                        try {
                            database.execSQL(insertLocationTableQuery, new Object[]{
                                    String.valueOf(workflows.workflowList.get(i).locationList.get(j).locationId),
                                    String.valueOf(workflows.workflowList.get(i).locationList.get(j).type)});
                        } catch (Exception e) {
                            Log.e(TAG, "[insertOrUpdateWorkflowInfoLocation] exception error: " + e.getMessage());
                        }

                        // polygon vertices come as comma-separated latitude and longitude lists
                        List<String> latitudeList = new ArrayList<String>(Arrays.asList(
                            workflows.workflowList.get(i).locationList.get(j).latitudes.split(",")));
                        List<String> longitudeList = new ArrayList<String>(Arrays.asList(
                            workflows.workflowList.get(i).locationList.get(j).longitudes.split(",")));

                        // Example: latitudes "37.1, 37.2,37.3" and longitudes "127.1,127.2,127.3"
                        // give three rows with sequence 0, 1 and 2 and trimmed values such as
                        // "37.2". The loop counts latitudes, so if there are fewer longitudes,
                        // get(qq) throws inside the try and that vertex is logged and skipped.
                        for (int qq = 0; qq < latitudeList.size(); qq++) {
                            String insertPolygonTableQuery = "INSERT OR REPLACE INTO polygon ( " +
                                                    "location_id, " +
                                                    "sequence, " +
                                                    "latitude, " +
                                                    "longitude " +
                                                    ") values ( ?, " +
                                                    qq + ", ?, ? " +
                                                ")";

                            try {
                                database.execSQL(insertPolygonTableQuery, new Object[]{
                                        String.valueOf(workflows.workflowList.get(i).locationList.get(j).locationId),
                                        latitudeList.get(qq).trim(),
                                        longitudeList.get(qq).trim()});
                            } catch (Exception e) {
                                Log.e(TAG, "[insertOrUpdateWorkflowInfoLocation] exception error: " + e.getMessage());
                            }
                        }
                    }
                }

                // Looks for a link matching all three values: location id as beacon_id, workflow
                // and account.
                String intersectionSql = "SELECT " + 
                                            "beacon_id " + 
                                            "FROM wf_intersection " +
                                            "WHERE " + 
                                            "beacon_id = ? and " +
                                            "wf_id = ? and " +
                                           "account_id = ?";

                try {
                    // Reset before each query so that a match from the previous location cannot
                    // carry over.
                    beaconId = null;
                    cursor = database.rawQuery(intersectionSql, new String[]{
                            String.valueOf(workflows.workflowList.get(i).locationList.get(j).locationId),
                            String.valueOf(workflows.workflowList.get(i).workflowId),
                            String.valueOf(workflows.workflowList.get(i).accountId)});
                } catch (Exception e) {
                    Log.e(TAG, "[insertOrUpdateWorkflowInfoLocation] exception error: " + e.getMessage());
                    return false;
                }

                while (cursor.moveToNext()) {
                    beaconId = cursor.getString(cursor.getColumnIndex("beacon_id"));
                }

                cursor.close();

                // Example: a link for the same workflow and location that is stored under another
                // account does not match the lookup. The insert then runs, and because (wf_id,
                // beacon_id) is unique, OR REPLACE overwrites that link with the new account and
                // status UNKNOWN.
                if (beaconId == null || beaconId.length() == 0) {
                    String insertLocationIntersectionTableQuery = "INSERT OR REPLACE INTO wf_intersection ( " +
                                                "wf_id, " +
                                                "beacon_id, " + 
                                                "status, " + 
                                                "trigger_type, " + 
                                                "account_id " + 
                                            ") values ( ?, ?, '" + 
                                                DeviceStatus.UNKNOWN + "', '" + 
                                                TriggerType.GEOFENCE + "', ? " +
                                            ")";

                    try {
                        database.execSQL(insertLocationIntersectionTableQuery, new Object[]{
                                String.valueOf(workflows.workflowList.get(i).workflowId),
                                String.valueOf(workflows.workflowList.get(i).locationList.get(j).locationId),
                                String.valueOf(workflows.workflowList.get(i).accountId)});
                    } catch (Exception e) {
                        Log.e(TAG, "[insertOrUpdateWorkflowInfoLocation] exception error: " + e.getMessage());
                    }
                }
            }       
        }
        // Insert workflows, each workflow includes its location data. End

        if (ActionState.debugEnabled == true) {
            logWorkflowTable(database);
            logLocationTable(database);
            logPolygonTable(database);
        }

        
        // Reaching this point returns true even if some wf, location, polygon or link inserts
        // failed and were only logged.
        return true;
    }

    /**
     * Sets wf.status for one workflow. The enum's text goes into the SQL and the id is bound. It
     * always returns true, including when no row matches or the update throws.
     */
    public static boolean updateWorkflowStatus(final String workflowId, 
            final WorkflowStatus status) {
        String updateWorkflowTableQuery = "UPDATE wf SET status = '" + 
                                    status.toString() + "' WHERE wf_id = ?";

        try {
            database.execSQL(updateWorkflowTableQuery, new Object[]{String.valueOf(workflowId)});
        } catch (Exception e) {
            Log.e(TAG, "[updateWorkflowStatus] Exception error: " + e.getMessage());
        }

        return true;
    }

    /**
     * Reads the stored link status for a pair of id and workflow. The id may be a location id or a
     * beacon key, since both live in beacon_id. It returns an empty string for a null id, a failed
     * query or no matching link, so a caller cannot tell those three cases apart.
     */
    public static String getBeforeGeofenceDetectedStatus(final String beaconID,
                    final String workflowID) {
        String selectWorkflowIntersectionQuery;
        Cursor cursor = null;
        String status = "";

        if (beaconID == null) {
            return status;
        }

        // (wf_id, beacon_id) is unique, so LIMIT 0, 1 and the loop below yield at most one status.
        selectWorkflowIntersectionQuery = "SELECT " + 
                                        "status " + 
                                        "FROM wf_intersection " +
                                        "WHERE " + 
                                        "beacon_id = ? and " + 
                                        "wf_id = ? LIMIT 0, 1";

        try {
            cursor = database.rawQuery(selectWorkflowIntersectionQuery,
                    new String[]{beaconID, String.valueOf(workflowID)});
        } catch (Exception e) {
            Log.e(TAG, "[getBeforeGeofenceDetectedStatus] Exception error: " + e.getMessage());
            return "";
        }

        while (cursor.moveToNext()) {
            status = cursor.getString(cursor.getColumnIndex("status"));   
        }

        cursor.close();

        return status;
    }

    /**
     * Builds one Workflow per GEOFENCE link, joined to its location and its workflow. The outer
     * joins keep links whose location or wf row is missing, and the fields from those tables then
     * come from NULL columns. Polygon locations have no coordinates or radius here; their vertices
     * come from getPolygonLocationList using locationId.
     */
    public static ArrayList<Workflow> getGeofenceWorkflowLocations() {
        String getWorkflowLocationQuery = "SELECT l.type as location_type, " + 
                                    "w.wf_id, " + 
                                    "w.status, " + 
                                    "w.wf_status, " + 
                                    "w.wf_type, " + 
                                    "w.start_task_id, " + 
                                    "w.exit_task_id, " + 
                                    "wbi.account_id, " + 
                                    "l.latitude, " + 
                                    "l.longitude, " + 
                                    "l.radius, " + 
                                    "wbi.beacon_id, " + 
                                    "l.location_id, " + 
                                    "w.signal_wait_time, " + 
                                    "w.break_signal_wait_time, " + 
                                    "w.signal_strength, " + 
                                    "w.break_signal_strength, " + 
                                    "w.wf_division " + 
                                    "FROM wf_intersection wbi " + 
                                    "LEFT OUTER JOIN location l " + 
                                        "ON l.location_id = wbi.beacon_id " + 
                                    "LEFT OUTER JOIN wf w " + 
                                        "ON w.wf_id = wbi.wf_id " + 
                                    "WHERE wbi.trigger_type = '" + TriggerType.GEOFENCE + "' ";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(getWorkflowLocationQuery, null);
        } catch (Exception e) {
            Log.e(TAG, "[getWorkflowLocationInfoList] Exception error: " + e.getMessage());
            return new ArrayList<Workflow>();
        }

        // A failed query returns an empty list, the same as when no GEOFENCE links exist.
        ArrayList<Workflow> getlist = new ArrayList<Workflow>();

        while (cursor.moveToNext()) {
            Workflow workflowLocation = new Workflow();
            workflowLocation.workflowId = cursor.getString(cursor.getColumnIndex("wf_id"));
            workflowLocation.status = cursor.getString(cursor.getColumnIndex("status"));
            workflowLocation.workflowStatus = cursor.getString(cursor.getColumnIndex("wf_status"));
            workflowLocation.workflowType = cursor.getString(cursor.getColumnIndex("wf_type"));
            workflowLocation.startTaskId = cursor.getString(cursor.getColumnIndex("start_task_id"));
            workflowLocation.exitTaskId = cursor.getString(cursor.getColumnIndex("exit_task_id"));
            workflowLocation.accountId = cursor.getString(cursor.getColumnIndex("account_id"));
            workflowLocation.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            workflowLocation.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            workflowLocation.radius = cursor.getInt(cursor.getColumnIndex("radius"));
            workflowLocation.uniqueId = cursor.getString(cursor.getColumnIndex("beacon_id"));
            workflowLocation.locationId = cursor.getString(cursor.getColumnIndex("location_id"));
            workflowLocation.signalWaitTime = cursor.getInt(cursor.getColumnIndex("signal_wait_time"));
            workflowLocation.breakSignalWaitTime = cursor.getInt(cursor.getColumnIndex("break_signal_wait_time"));
            workflowLocation.locationType = cursor.getString(cursor.getColumnIndex("location_type"));
            workflowLocation.signalStrength = cursor.getInt(cursor.getColumnIndex("signal_strength"));
            workflowLocation.breakSignalStrength = cursor.getInt(cursor.getColumnIndex("break_signal_strength"));
            workflowLocation.workflowDivision = cursor.getString(cursor.getColumnIndex("wf_division"));
            // triggerType is set here rather than read from the row, since the WHERE clause
            // already limits rows to GEOFENCE.
            workflowLocation.triggerType = TriggerType.GEOFENCE;

            getlist.add(workflowLocation);
        }

        cursor.close();

        return getlist;
    }

    /**
     * Lists every link of one workflow along with the major and minor of a matching beacon
     * reading. The outer join keeps links with no reading, including Wi-Fi and geofence links, and
     * those give null major and minor. The status on each entry is the link status.
     */
    public static ArrayList<BeaconInfo> getBeaconIntersectionList(final String workflowId) {
        ArrayList<BeaconInfo> getlist = new ArrayList<BeaconInfo>();

        String getBeaconIntersectionQuery = "SELECT " + 
                                    "wbi.status as status, " + 
                                    "b.major as major, " + 
                                    "b.minor as minor " + 
                                    "FROM wf_intersection wbi LEFT OUTER JOIN beacon b " + 
                                    "ON b.unique_id = wbi.beacon_id " + 
                                    "WHERE wbi.wf_id = ?";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(getBeaconIntersectionQuery, new String[]{String.valueOf(workflowId)});
        } catch (Exception e) {
            Log.e(TAG, "[getBeaconIntersectionTableInfo] Exception error: " + e.getMessage());
            // Returns null on a failed query, while most other list readers here return an empty
            // list, so callers must check for null.
            return null;
        }

        String workflowStatus;

        while (cursor.moveToNext()) {
            workflowStatus = cursor.getString(cursor.getColumnIndex("status"));

            String major = cursor.getString(cursor.getColumnIndex("major"));
            String minor = cursor.getString(cursor.getColumnIndex("minor"));
            
            BeaconInfo info = new BeaconInfo();
            info.status = workflowStatus;
            info.major = major;
            info.minor = minor;
            
            getlist.add(info);
        }

        cursor.close();

        return getlist;
    }

    /**
     * Empties every table except preference, closes the handle and clears instance so that the
     * next getInstance call opens the database again. When instance is null, nothing happens.
     */
    public static void closeDatabase() {
        if (instance != null) {
            Logger.info(TAG, "[close] Closing the database [ " + ActionState.AppInfo.databaseName + " ].");
            clearAllTables(database);
            database.close();
            instance = null;
        }
    }

    /**
     * Returns an account's workflows that have at least one link to a stored beacon reading and a
     * division of INDOOR, GATE or ANYWHERE. The inner joins drop all other links. A workflow with
     * several such beacons appears once per beacon, since no grouping is applied. A null accountId
     * returns null, a failed query returns an empty list, and triggerType is only copied onto each
     * result.
     */
    public static ArrayList<Workflow> getWorkflowsByAccountId(final String accountId, final TriggerType triggerType) {
        Cursor cursor = null;
        ArrayList<Workflow> getlist = new ArrayList<Workflow>();
        String getWorkflowSql = "SELECT " + 
                                    "w.wf_id, " + 
                                    "w.status, " + 
                                    "w.wf_status, " + 
                                    "w.wf_type, " + 
                                    "w.signal_strength, " + 
                                    "w.signal_wait_time, " + 
                                    "w.break_signal_strength, " + 
                                    "w.break_signal_wait_time, " + 
                                    "w.start_task_id, " + 
                                    "w.exit_task_id, " + 
                                    "wbi.account_id, " + 
                                    "w.wf_division " + 
                                    "FROM wf_intersection wbi " + 
                                    "JOIN beacon b " + 
                                        "ON b.unique_id = wbi.beacon_id " + 
                                    "JOIN wf w " + 
                                        "ON w.wf_id = wbi.wf_id and " + 
                                        "(w.wf_division = 'INDOOR' or w.wf_division = 'GATE' or w.wf_division = 'ANYWHERE') " + 
                                    "WHERE wbi.account_id = ?";



        if (accountId == null) {
            return null;
        }

        try {
            cursor = database.rawQuery(getWorkflowSql, new String[]{accountId});
        } catch (Exception e) {
            Log.e(TAG, "[getWorkflowByAccountId] Exception error: " + e.getMessage());
            return new ArrayList<Workflow>();
        }

        while (cursor.moveToNext()) {
            Workflow workflow = new Workflow();

            workflow.workflowId = cursor.getString(cursor.getColumnIndex("wf_id"));
            workflow.status = cursor.getString(cursor.getColumnIndex("status"));
            workflow.workflowStatus = cursor.getString(cursor.getColumnIndex("wf_status"));
            workflow.workflowType = cursor.getString(cursor.getColumnIndex("wf_type"));
            workflow.signalStrength = cursor.getInt(cursor.getColumnIndex("signal_strength"));
            workflow.signalWaitTime = cursor.getInt(cursor.getColumnIndex("signal_wait_time"));
            workflow.breakSignalStrength = cursor.getInt(cursor.getColumnIndex("break_signal_strength"));
            workflow.breakSignalWaitTime = cursor.getInt(cursor.getColumnIndex("break_signal_wait_time"));
            workflow.startTaskId = cursor.getString(cursor.getColumnIndex("start_task_id"));
            workflow.exitTaskId = cursor.getString(cursor.getColumnIndex("exit_task_id"));
            workflow.accountId = cursor.getString(cursor.getColumnIndex("account_id"));
            workflow.workflowDivision = cursor.getString(cursor.getColumnIndex("wf_division"));

            // Set from the argument, so it does not reflect the link's stored trigger_type.
            workflow.triggerType = triggerType;

            getlist.add(workflow);
        }

        cursor.close();

        return getlist;
    }

    /**
     * Returns the account of the link whose beacon reading has the highest rssi, counting only
     * links that have both a reading and a wf row. Example: readings of -60 and -75 select the
     * account linked to the -60 beacon. Only accountId is filled in. It returns null when no row
     * qualifies or the query throws.
     */
    public static Workflow getTopWorkflowAccount() {
        String getTopWorkflowSql = "SELECT " + 
                                        "wbi.account_id " + 
                                        "FROM wf_intersection wbi " + 
                                        "JOIN beacon b " + 
                                        "ON b.unique_id = wbi.beacon_id " + 
                                        "JOIN wf w " + 
                                        "ON w.wf_id = wbi.wf_id " + 
                                        "ORDER BY b.rssi desc limit 1";
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(getTopWorkflowSql, null);
        } catch (Exception e) {
            Log.e(TAG, "[getWorkflowAccountId] Exception error: " + e.getMessage());
            return null;
        }

        ArrayList<Workflow> getlist = new ArrayList<Workflow>();

        while (cursor.moveToNext()) {
            Workflow workflow = new Workflow();

            workflow.accountId = cursor.getString(cursor.getColumnIndex("account_id"));

            getlist.add(workflow);
        }

        cursor.close();

        // ORDER BY with limit 1 leaves at most one row, so the list holds zero or one entry.
        return getlist.size() > 0 ? getlist.get(0) : null;
    }

    /**
     * Decides from the statuses of all links of a workflow. No links gives false and exactly one
     * link gives true. For an enter check, the result stays true until a second ENTER is seen. For
     * an exit check, it is true only when at least one EXIT and no ENTER exist. A failed query
     * returns true.
     */
    public static boolean judgeGeofenceSector(final String workflowId, final boolean sectorEnter) {
        boolean existAllOtherBeacon = true;

        ArrayList<String> getlist = new ArrayList<String>();

        String judgeGeofenceSql = "SELECT status FROM wf_intersection WHERE wf_id = ?";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(judgeGeofenceSql, new String[]{String.valueOf(workflowId)});
        } catch (Exception e) {
            Log.e(TAG, "[judgeGeofenceSector] Exception error: " + e.getMessage());
            return true;
        }

        while (cursor.moveToNext()) {
            getlist.add(cursor.getString(cursor.getColumnIndex("status")));
        }

        cursor.close();

        // Example: with no links the result is false for both sectorEnter values.
        if (getlist.size() == 0) {
            existAllOtherBeacon = false;
        } else if (getlist.size() == 1) {
            // a single status keeps the default result
        } else {
            // Both counters are used for exit checks; only enterStatusCount matters for enter
            // checks.
            int enterStatusCount = 0;
            int exitStatusCount = 0;

            for (String s : getlist) {
                // Example for an enter check: statuses [ENTER, EXIT, UNKNOWN] stay true, while
                // [ENTER, UNKNOWN, ENTER] turn false at the second ENTER and remain false.
                if (sectorEnter) {
                    Logger.trace("[judgeGeofenceSector] " + workflowId + "_접촉 : " + s);
                    if (s.equals("ENTER")) {
                        enterStatusCount++;
                    }

                    // the result only turns false once two ENTER statuses were seen
                    if (enterStatusCount < 2) {
                        continue;
                    }
                } else {
                    Logger.trace("[judgeGeofenceSector] " + workflowId + "_이탈 : " + s);
                    if (s.equals("EXIT")) {
                        exitStatusCount++;
                    } else if (s.equals("ENTER")) {
                        enterStatusCount++;
                    }
                }

                // Reached on every exit-check iteration and on enter-check iterations after the
                // second ENTER. For exit checks, the line below alone decides the final value.
                existAllOtherBeacon = false;
            }

            // Example for an exit check: [EXIT, UNKNOWN] gives true, [EXIT, ENTER] gives false,
            // and [UNKNOWN, UNKNOWN] gives false because no EXIT was counted.
            if (sectorEnter == false && exitStatusCount > 0 && enterStatusCount == 0) {
                existAllOtherBeacon = true;
            }

        }

        Logger.trace("[judgeGeofenceSector] status size : " + getlist.size());

        return existAllOtherBeacon;
    }

    /**
     * Wi-Fi counterpart of updateBeaconSignal. It refreshes rssi and time_stamp and clears
     * is_suspend for one bssid, and returns the number of updated rows, which is 0 when none
     * matched or the update threw.
     */
    public static int updateWifiSignal(String bssid, int rssi, long timeStamp) {
        int result = 0;

        ContentValues cv = new ContentValues();
        cv.put("rssi", rssi);
        cv.put("time_stamp", timeStamp);
        cv.put("is_suspend", 0);
        
        try {
            // bssid must match the stored text exactly, including case.
            result = database.update("wifi", cv, "bssid=?", new String[]{bssid});
        } catch (Exception e) {
            Log.e(TAG, "[updateWifiTableForSignalInfo] exception error: " + e.getMessage());
        }

        if (ActionState.debugEnabled == true) {
            logWifiTable(database);
        }
        
        Logger.trace("[updateWifiTableForSignalInfo] count: " + result);

        return result;
    }

    /**
     * For a scanned beacon key, returns one row per workflow linked to that beacon. Each row
     * describes the workflow's strongest non-suspended beacon of the given trigger type, with
     * detectedStatus found by comparing that beacon's rssi to the workflow thresholds.
     * beforeStatus is the link status of that strongest beacon, which need not be the scanned one.
     * timeStamp is only copied onto each result.
     */
    public static ArrayList<Workflow> getWorkflowInfoList(final String beaconKey, 
                                final long timeStamp,
                                final TriggerType triggerType) {
        ArrayList<Workflow> getlist = new ArrayList<Workflow>();

        // In g, rank is 1 plus the number of readings in the same workflow with a higher rssi, so
        // rank 1 marks the strongest. Example with signal_strength -70 and break_signal_strength
        // -85: an rssi of -65 gives ENTER, -90 gives EXIT, and -80 gives OTHER. The ordering uses
        // distance past the threshold: 5 for both -65 and -90, or the raw rssi otherwise, sorted
        // descending. At exactly -85 the status is EXIT, but the ordering falls to the ELSE branch
        // because it tests with <.
        String workflow_for_CheckBeaconStatus = "SELECT g.wf_id, " + 
                    " \t\t\tw.status, " + 
                    " \t\t\tw.wf_status, " + 
                    " \t\t\tw.wf_type, " + 
                    " \t\t\tw.signal_strength, " + 
                    " \t\t\tw.signal_wait_time, " + 
                    " \t\t\tw.break_signal_strength, " + 
                    " \t\t\tw.break_signal_wait_time, " + 
                    " \t\t\tw.start_task_id, " + 
                    " \t\t\tw.exit_task_id, " + 
                    " \t\t\tg.account_id, " + 
                    " \t\t\tw.wf_division, " + 
                    " \t\t\tg.uuid, g.major, g.minor, " + 
                    " \t\t\tg.rssi, " + 
                    " \t\t\tCASE WHEN(g.rssi >= w.signal_strength) THEN 'ENTER' WHEN(g.rssi <= w.break_signal_strength) THEN 'EXIT' ELSE 'OTHER' END as detectedStatus, " + 
                    " \t\t\tg.status as beforeStatus " + 
                                            " FROM wf_intersection wbi " + 
                                            " \tLEFT OUTER JOIN " + 
                                                    // strongest beacon per workflow
                                                    " \t\t(select r1.wf_id, r1.uuid, r1.major, r1.minor, r1.rssi, r1.account_id, r1.status " + 
                                                        " \t\t\tfrom( " + 
                                                            " \t\t\t\tSELECT w.wf_id, " + 
                                                            " \t\t\t\tb.uuid, b.major, b.minor, " + 
                                                            " \t\t\t\tb.rssi as rssi, " + 
                                                            " \t\t\t\twbi.account_id, " + 
                                                            " \t\t\t\twbi.status, " + 
                                                                " \t\t\t\t\t(select 1+count(1) from wf_intersection wbi1 " + 
                                                                " \t\t\t\t\tjoin beacon b1 on b1.unique_id = wbi1.beacon_id " + 
                                                                " \t\t\t\t\tjoin wf w1 on w1.wf_id = wbi1.wf_id " + 
                                                                " \t\t\t\t\twhere w1.wf_id= w.wf_id and b1.rssi> b.rssi) as rank " + 
                                                            " \t\t\t\tFROM wf_intersection wbi " + 
                                                            " \t\t\t\tJOIN beacon b " + 
                                                            " \t\t\t\tON b.unique_id = wbi.beacon_id " + 
                                                            " \t\t\t\tJOIN wf w ON w.wf_id = wbi.wf_id " + 
                                                        " \t\t\tWHERE b.is_suspend = 0 and wbi.trigger_type = '" + triggerType + "' order by b.rssi desc) r1 " + 
                                                    " \t\twhere r1.rank = 1) as g " + 
                                            " ON wbi.wf_id = g.wf_id " + 
                                            " LEFT OUTER JOIN wf w " + 
                                            " ON wbi.wf_id = w.wf_id " + 
                                            " WHERE wbi.beacon_id = ? " + 
                                            " GROUP BY g.wf_id " + 
                                            " ORDER BY CASE WHEN g.rssi >= w.signal_strength THEN ABS(w.signal_strength - g.rssi) WHEN g.rssi < w.break_signal_strength THEN ABS(w.break_signal_strength - g.rssi) ELSE g.rssi END desc ";

        // Upper-cased to match the keys that insertWorkflowInfo stores. When two beacons tie for
        // strongest, both get rank 1 and GROUP BY keeps one of them. Workflows with no
        // non-suspended reading have a null g, so they collapse into a single row whose wf_id is
        // null.
        String[] queryArgs = new String[]{beaconKey.toUpperCase()};

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(workflow_for_CheckBeaconStatus, queryArgs);
        } catch (Exception e) {
            Logger.error(TAG, "[getWorkflowInfoList] Exception error: " + e.getMessage());
            return new ArrayList<Workflow>();
        }

        while (cursor.moveToNext()) {
            Workflow workflow = new Workflow();
            // uniqueId is the scanned key, while uuid, major and minor come from the strongest
            // beacon in g.
            workflow.uniqueId = beaconKey.toUpperCase();
            workflow.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            workflow.major = cursor.getString(cursor.getColumnIndex("major"));
            workflow.minor = cursor.getString(cursor.getColumnIndex("minor"));
            workflow.workflowId = cursor.getString(cursor.getColumnIndex("wf_id"));
            workflow.status = cursor.getString(cursor.getColumnIndex("status"));
            workflow.workflowStatus = cursor.getString(cursor.getColumnIndex("wf_status"));
            workflow.workflowType = cursor.getString(cursor.getColumnIndex("wf_type"));
            workflow.signalStrength = cursor.getInt(cursor.getColumnIndex("signal_strength"));
            workflow.signalWaitTime = cursor.getInt(cursor.getColumnIndex("signal_wait_time"));
            workflow.breakSignalStrength = cursor.getInt(cursor.getColumnIndex("break_signal_strength"));
            workflow.breakSignalWaitTime = cursor.getInt(cursor.getColumnIndex("break_signal_wait_time"));
            workflow.startTaskId = cursor.getString(cursor.getColumnIndex("start_task_id"));
            workflow.exitTaskId = cursor.getString(cursor.getColumnIndex("exit_task_id"));
            workflow.accountId = cursor.getString(cursor.getColumnIndex("account_id"));
            workflow.workflowDivision = cursor.getString(cursor.getColumnIndex("wf_division"));
            workflow.rssi = cursor.getInt(cursor.getColumnIndex("rssi"));
            workflow.timeStamp = timeStamp;
            // One of ENTER, EXIT or OTHER. When g is null, both comparisons are NULL, so the CASE
            // gives OTHER.
            workflow.detectedStatus = cursor.getString(cursor.getColumnIndex("detectedStatus"));
            workflow.beforeStatus = cursor.getString(cursor.getColumnIndex("beforeStatus"));
            workflow.triggerType = triggerType;

            getlist.add(workflow);

            Logger.trace("[getWorkflowInfoList] triggerType = " + workflow.triggerType + ", wf_id = " + 
                    workflow.workflowId + ", dectected status = " + 
                    workflow.detectedStatus + ", uuid = " + 
                    workflow.uuid + ", major = " + 
                    workflow.major + ", minor = " + 
                    workflow.minor + ", rssi = " + 
                    workflow.rssi + ", timeStamp = " + 
                    workflow.timeStamp + ", 진입기준 = " + 
                    workflow.signalStrength + ", 이탈기준 = " + 
                    workflow.breakSignalStrength
                );
        }

        Logger.trace("[getWorkflowInfoList] list.size = " + getlist.size());

        cursor.close();

        return getlist;
    }

    /**
     * Wi-Fi counterpart of getWorkflowInfoList using the wifi table and bssid. It has no GROUP BY
     * and no ORDER BY, so there is one row per linked workflow, or more when access points tie for
     * the strongest rssi. BSSID is bound as given, so it must already be lower case to match the
     * stored links.
     */
    public static ArrayList<Workflow> getWifiWorkflowInfoList(final String BSSID, 
                        final long timeStamp,
                        final TriggerType triggerType) {
        Logger.info(TAG, "[getWorkflowInfoListWifi]");

        ArrayList<Workflow> getlist = new ArrayList<Workflow>();
        String workflow_for_CheckBeaconStatus = "SELECT g.wf_id, " + 
                    " \t\t\tw.status, " + 
                    " \t\t\tw.wf_status, " + 
                    " \t\t\tw.wf_type, " + 
                    " \t\t\tw.signal_strength, " + 
                    " \t\t\tw.signal_wait_time, " + 
                    " \t\t\tw.break_signal_strength, " + 
                    " \t\t\tw.break_signal_wait_time, " + 
                    " \t\t\tw.start_task_id, " + 
                    " \t\t\tw.exit_task_id, " + 
                    " \t\t\tg.account_id, " + 
                    " \t\t\tw.wf_division, " + 
                    " \t\t\tg.bssid, g.ssid, " + 
                    " \t\t\tg.rssi, " + 
                    " \t\t\tCASE WHEN(g.rssi >= w.signal_strength) THEN 'ENTER' WHEN(g.rssi <= w.break_signal_strength) THEN 'EXIT' ELSE 'OTHER' END as detectedStatus, " + 
                    " \t\t\tg.status as beforeStatus " + 
                                            " FROM wf_intersection wbi " + 
                                            " \tLEFT OUTER JOIN " + 
                                                    // strongest wifi per workflow
                                                    " \t\t(select r1.wf_id, r1.bssid, r1.ssid, r1.rssi, r1.account_id, r1.status " + 
                                                        " \t\t\tfrom( " + 
                                                            " \t\t\t\tSELECT w.wf_id, " + 
                                                            " \t\t\t\tb.bssid, b.ssid, " + 
                                                            " \t\t\t\tb.rssi as rssi, " + 
                                                            " \t\t\t\twbi.account_id, " + 
                                                            " \t\t\t\twbi.status, " + 
                                                                " \t\t\t\t\t(select 1+count(1) from wf_intersection wbi1 " + 
                                                                " \t\t\t\t\tjoin wifi b1 on b1.bssid = wbi1.beacon_id " + 
                                                                " \t\t\t\t\tjoin wf w1 on w1.wf_id = wbi1.wf_id " + 
                                                                " \t\t\t\t\twhere w1.wf_id= w.wf_id and b1.rssi> b.rssi) as rank " + 
                                                            " \t\t\t\tFROM wf_intersection wbi " + 
                                                            " \t\t\t\tJOIN wifi b " + 
                                                            " \t\t\t\tON b.bssid = wbi.beacon_id " + 
                                                            " \t\t\t\tJOIN wf w ON w.wf_id = wbi.wf_id " + 
                                                        " \t\t\tWHERE b.is_suspend = 0 and wbi.trigger_type = '" + triggerType + "' order by b.rssi desc) r1 " + 
                                                    " \t\twhere r1.rank = 1) as g " + 
                                            " ON wbi.wf_id = g.wf_id " + 
                                            " LEFT OUTER JOIN wf w " + 
                                            " ON wbi.wf_id = w.wf_id " + 
                                            " WHERE wbi.beacon_id = ? ";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(workflow_for_CheckBeaconStatus, new String[]{String.valueOf(BSSID)});
        } catch (Exception e) {
            Logger.error(TAG, "[getWorkflowInfoListWifi] Exception error: " + e.getMessage());
            return new ArrayList<Workflow>();
        }

        while (cursor.moveToNext()) {
            Workflow workflow = new Workflow();
            // uniqueId is the scanned bssid, while bssid and ssid come from the strongest access
            // point of the workflow.
            workflow.uniqueId = BSSID;
            workflow.bssid = cursor.getString(cursor.getColumnIndex("bssid"));
            workflow.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
            workflow.workflowId = cursor.getString(cursor.getColumnIndex("wf_id"));
            workflow.status = cursor.getString(cursor.getColumnIndex("status"));
            workflow.workflowStatus = cursor.getString(cursor.getColumnIndex("wf_status"));
            workflow.workflowType = cursor.getString(cursor.getColumnIndex("wf_type"));
            workflow.signalStrength = cursor.getInt(cursor.getColumnIndex("signal_strength"));
            workflow.signalWaitTime = cursor.getInt(cursor.getColumnIndex("signal_wait_time"));
            workflow.breakSignalStrength = cursor.getInt(cursor.getColumnIndex("break_signal_strength"));
            workflow.breakSignalWaitTime = cursor.getInt(cursor.getColumnIndex("break_signal_wait_time"));
            workflow.startTaskId = cursor.getString(cursor.getColumnIndex("start_task_id"));
            workflow.exitTaskId = cursor.getString(cursor.getColumnIndex("exit_task_id"));
            workflow.accountId = cursor.getString(cursor.getColumnIndex("account_id"));
            workflow.workflowDivision = cursor.getString(cursor.getColumnIndex("wf_division"));
            workflow.rssi = cursor.getInt(cursor.getColumnIndex("rssi"));
            workflow.timeStamp = timeStamp;
            workflow.detectedStatus = cursor.getString(cursor.getColumnIndex("detectedStatus"));
            workflow.beforeStatus = cursor.getString(cursor.getColumnIndex("beforeStatus"));
            workflow.triggerType = triggerType;

            getlist.add(workflow);

            Logger.trace("[getWorkflowInfoListWifi] wf_id = " + workflow.workflowId + 
                    ", dectected status = " + workflow.detectedStatus + 
                    ", bssid = " + workflow.bssid + 
                    ", ssid = " + workflow.ssid + 
                    ", rssi = " + workflow.rssi + 
                    ", 진입기준 = " + workflow.signalStrength + 
                    ", 이탈기준 = " + workflow.breakSignalStrength
                );
        }

        Logger.trace("[getWorkflowInfoListWifi] list.size = " + getlist.size());

        cursor.close();

        return getlist;
    }

    /**
     * Sets is_suspend to 1 on every stored beacon reading. The ranking queries skip suspended
     * readings, and getBeaconLogList reports them with the current time. insertBeacon and
     * updateBeaconSignal clear the flag again. Always returns true.
     */
    public static boolean setAllBeaconsSuspended() {
        String updateBeaconTableQuery = "update beacon set is_suspend = 1";

        try {
            database.execSQL(updateBeaconTableQuery);
        } catch (Exception e) {
            Log.e(TAG, "[updateSuspendStatus] exception error: " + e.getMessage());
        }

        return true;
    }

    /**
     * Sets the status of every link of the workflow, not just one beacon's link. Always returns
     * true, even when no link matches or the update throws.
     */
    public static boolean updateWorkflowDetectedStatus(final String wf_id, 
                    final String status) {
        String workflowIntersectionTableQuery = "UPDATE wf_intersection SET status = ? WHERE wf_id = ?";

        try {
            database.execSQL(workflowIntersectionTableQuery,
                    new Object[]{String.valueOf(status), String.valueOf(wf_id)});
        } catch (Exception e) {
            Log.e(TAG, "[updateDetectedStatus] Exception error: " + e.getMessage());
        }

        return true;
    }

    /**
     * Marks every geofence log row as sent, so the next getGeofenceLogList returns all of them.
     * Rows inserted afterwards stay unmarked until this runs again. Always returns true.
     */
    public static boolean updateGeofenceLogSendStatus() {
        String updateLogTableQuery = "";
        updateLogTableQuery += "update geofence_log SET send_status = 1";

        try {
            database.execSQL(updateLogTableQuery);
        } catch (Exception e) {
            Log.e(TAG, "[updateBeaconlogStatus] exception error: " + e.getMessage());
        }

        if (ActionState.debugEnabled == true) {
            logGeofenceLogTable();
        }

        return true;
    }

    /**
     * Marks every Wi-Fi log row as sent for getWifiLogList, the same way as for the geofence log.
     * Always returns true.
     */
    public static boolean updateWifiLogSendStatus() {
        String updateLogTableQuery = "";
        updateLogTableQuery += "update wifi_log SET send_status = 1";

        try {
            database.execSQL(updateLogTableQuery);
        } catch (Exception e) {
            Log.e(TAG, "[updateBeaconlogStatus] exception error: " + e.getMessage());
        }

        if (ActionState.debugEnabled == true) {
            logWifiLogTable();
        }

        return true;
    }

    /**
     * Marks every beacon log row as sent, which makes them visible to getBeaconLogList. Always
     * returns true.
     */
    public static boolean updateBeaconLogSendStatus() {
        String updateLogTableQuery = "";
        updateLogTableQuery += "update log SET send_status = 1";

        try {
            database.execSQL(updateLogTableQuery);
        } catch (Exception e) {
            Log.e(TAG, "[updateBeaconlogStatus] exception error: " + e.getMessage());
        }

        if (ActionState.debugEnabled == true) {
            logBeaconLogTable();
        }
        
        return true;
    }

    /**
     * Summarises the sent beacon log as one row per beacon. It uses the latest time_stamp, and the
     * highest signal within that second, as long as txpower also matches. Beacons that have a
     * suspended reading with the same uuid, major, minor and txpower are replaced by that reading,
     * stamped with the current local time.
     */
    public static ArrayList<BeaconLog> getBeaconLogList() {
        ArrayList<BeaconLog> getlist = new ArrayList<BeaconLog>();

        // Example: sent rows for one beacon at 10:00:00 with signal -50, and at 10:00:01 with
        // signals -70 and -65, give l2 time 10:00:01 and l1 max -65. The result is a single row at
        // 10:00:01 with signal -65.
        String queryCommand = "";

        // strongest signal of the latest sent log entry per beacon, plus the suspended beacons
        queryCommand  = "SELECT " + 
            "l2.uuid, " + 
            "l2.major, " + 
            "l2.minor, " + 
            "l2.time_stamp, " + 
            "l1.signal, " + 
            "l2.txpower " + 
            "from " + 
            // largest signal per beacon and time
            "(select uuid, major, minor, time_stamp, max(signal) as signal, txpower from log where send_status = 1 " + 
                "group by uuid, major, minor, time_stamp) l1 " + 
            "join " + 
            // latest time per beacon
            "(select uuid, major, minor, max(time_stamp) as time_stamp, txpower from log where send_status = 1 " + 
                "group by uuid, major, minor) l2 " + 
            "on l2.uuid = l1.uuid " + 
                "and l2.major = l1.major " + 
                "and l2.minor = l1.minor " + 
                "and l2.time_stamp = l1.time_stamp " +
                "and l2.txpower = l1.txpower " +
            // log entries of suspended beacons are replaced by the beacon rows below
            "where not exists(" +  
                "select uuid, major, minor, time_stamp, rssi as signal, txpower from beacon where " + 
                    "uuid = l2.uuid and major = l2.major and minor = l2.minor and " + 
                    "txpower = l2.txpower and is_suspend = '1' " + 
            ") " + 
            "union all " + 
            "select b.uuid, b.major, b.minor, " + 
                "datetime(CURRENT_TIMESTAMP, 'localtime') as time_stamp, " + 
                "b.rssi as signal, b.txpower " + 
            "from beacon b where b.is_suspend = '1'";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(queryCommand, null);
        } catch (Exception e) {
            Log.e(TAG, "[getBeaconLogList] Exception error: " + e.getMessage());
            return new ArrayList<BeaconLog>();
        }

        while (cursor.moveToNext()) {
            BeaconLog log = new BeaconLog();
            // For suspended beacons this is the query time, not a logged time.
            log.logTime = cursor.getString(cursor.getColumnIndex("time_stamp"));
            log.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            // major and minor are stored as CHAR in the log table and read back here as integers.
            log.major = cursor.getInt(cursor.getColumnIndex("major"));
            log.minor = cursor.getInt(cursor.getColumnIndex("minor"));
            log.signal = cursor.getInt(cursor.getColumnIndex("signal"));
            log.txPower = cursor.getInt(cursor.getColumnIndex("txpower"));

            getlist.add(log);
        }

        Logger.debug(TAG, "[getBeaconLogList] -------------------------------------------------------------------");
        Logger.trace("[getBeaconLogList] list Size : " + getlist.size());

        for (BeaconLog beaconLog : getlist) {
            Logger.trace("[getBeaconLogList] " + beaconLog.toString());
        }

        Logger.debug(TAG, "[getBeaconLogList] -------------------------------------------------------------------");

        cursor.close();

        return getlist;
    }

    /**
     * Returns every geofence log row marked as sent, in table order. An empty list means either
     * nothing was marked or the query failed.
     */
    public static ArrayList<GeofenceLog> getGeofenceLogList() {
        ArrayList<GeofenceLog> getlist = new ArrayList<GeofenceLog>();
        String queryCommand = "SELECT * FROM geofence_log where send_status = 1";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(queryCommand, null);
        } catch (Exception e) {
            Logger.error(TAG, "[getGeofenceLogList] Exception error: " + e.getMessage());

            return new ArrayList<GeofenceLog>();
        }

        while (cursor.moveToNext()) {
            GeofenceLog log = new GeofenceLog();
            log.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            log.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            log.altitude = cursor.getDouble(cursor.getColumnIndex("altitude"));
            log.accuracy = cursor.getDouble(cursor.getColumnIndex("accuracy"));
            log.speed = cursor.getDouble(cursor.getColumnIndex("speed"));
            log.bearing = cursor.getDouble(cursor.getColumnIndex("bearing"));
            log.logTime = cursor.getString(cursor.getColumnIndex("time_stamp"));

            getlist.add(log);
        }

        Logger.debug(TAG, "[getGeofenceLogList] -------------------------------------------------------------------");

        Logger.trace("[getGeofenceLogList] latitude   longitude   altitude\t  accuracy   speed   bearing   time_stamp");
        for (GeofenceLog geofenceLog : getlist) {
            Logger.trace("[getGeofenceLogList] " + 
                    geofenceLog.latitude + " " + 
                    geofenceLog.longitude + " " + 
                    geofenceLog.altitude + " " + 
                    geofenceLog.accuracy + " " + 
                    geofenceLog.speed + " " + 
                    geofenceLog.bearing + " " + 
                    geofenceLog.logTime);
        }

        Logger.debug(TAG, "[getGeofenceLogList] -------------------------------------------------------------------");

        cursor.close();

        return getlist;
    }

    /**
     * Returns every Wi-Fi log row marked as sent, in table order. A failed query returns an empty
     * list.
     */
    public static ArrayList<WifiLog> getWifiLogList() {
        ArrayList<WifiLog> getlist = new ArrayList<WifiLog>();
        String queryCommand = "SELECT * FROM wifi_log where send_status = 1";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(queryCommand, null);
        } catch (Exception e) {
            Logger.error(TAG, "[getWifiLogList] Exception error: " + e.getMessage());
            return new ArrayList<WifiLog>();
        }

        while (cursor.moveToNext()) {
            WifiLog log = new WifiLog();
            log.bssid = cursor.getString(cursor.getColumnIndex("bssid"));
            log.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
            log.signal = cursor.getInt(cursor.getColumnIndex("signal"));
            log.frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
            // Only the value 1 maps to connected, and any other stored value, NULL included, maps
            // to false.
            log.connected = cursor.getInt(cursor.getColumnIndex("connection_status")) == 1 ? true : false;
            log.logTime = cursor.getString(cursor.getColumnIndex("time_stamp"));

            getlist.add(log);
        }

        Logger.debug(TAG, "[getWifiLogList] -------------------------------------------------------------------");

        Logger.trace("[getWifiLogList] bssid   ssid   signal   frequency   connection_status   time_stamp");
        
        for (WifiLog wifiLog : getlist) {
            Logger.trace("[getWifiLogList] " + 
                wifiLog.bssid + " " + 
                wifiLog.ssid + " " + 
                wifiLog.signal + " " + 
                wifiLog.frequency + " " + 
                wifiLog.connected + " " + 
                wifiLog.logTime);
        }

        Logger.debug(TAG, "[getWifiLogList] -------------------------------------------------------------------");

        cursor.close();

        return getlist;
    }

    /**
     * Returns one entry per ENTER link of the account in INDOOR or GATE workflows. Only status is
     * filled, and it is always ENTER, so the list size is the useful result.
     */
    public static ArrayList<BeaconInfo> getIndoorBeaconsByAccountId(final String accountId) {
        String getIndoorBeaconsQuery = "SELECT wbi.status FROM wf_intersection wbi JOIN wf w " +  
                                "ON wbi.wf_id = w.wf_id and (w.wf_division = 'INDOOR' or w.wf_division = 'GATE') " +  
                                "WHERE wbi.account_id = " +  
                                "? and wbi.status = " + "'ENTER'";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(getIndoorBeaconsQuery, new String[]{String.valueOf(accountId)});
        } catch (Exception e) {
            Log.e(TAG, "[getIndoorBeaconByAccountId] Exception error: " + e.getMessage());
            return new ArrayList<BeaconInfo>();
        }

        ArrayList<BeaconInfo> getlist = new ArrayList<BeaconInfo>();

        while (cursor.moveToNext()) {
            BeaconInfo b = new BeaconInfo();
            b.status = cursor.getString(cursor.getColumnIndex("status"));

            getlist.add(b);
        }

        cursor.close();

        return getlist;
    }

    /**
     * Resets an account's gate workflows in two steps. First every link of the account that
     * belongs to a GATE workflow becomes EXIT. Then GATE workflows linked to the account go back
     * to READY. The steps are separate statements, so the second runs even if the first failed. A
     * null accountId returns false; otherwise the method returns true.
     */
    public static boolean updateGateWorkflowToExit(final String accountId) {
        if (accountId == null) {
            return false;
        }

        String updateGateWorkflowQuery1 = "UPDATE wf_intersection SET status = 'EXIT' " +
                                    "WHERE account_id = ? " +
                                    "and wf_id IN (SELECT w.wf_id FROM wf w WHERE w.wf_division = 'GATE')";

        try {
            database.execSQL(updateGateWorkflowQuery1, new Object[]{accountId});
        } catch (Exception e) {
            Log.e(TAG, "[updateWorkflowStatusToReadyAndBeaconStatusToExit] Exception error: " + e.getMessage());
        }

        // The account filter goes through wf_intersection, since wf has no account column.
        String updateGateWorkflowQuery2 = "UPDATE wf SET status = 'READY' " +  
                                "WHERE wf_division = 'GATE' " + 
                                "and wf_id IN (SELECT wbi.wf_id " + 
                                    "FROM wf_intersection wbi " + 
                                    "WHERE wbi.account_id = ?)";

        try {
            database.execSQL(updateGateWorkflowQuery2, new Object[]{accountId});
        } catch (Exception e) {
            Log.e(TAG, "[updateWorkflowStatusToReadyAndBeaconStatusToExit] Exception error: " + e.getMessage());
        }

        return true;
    }

    /**
     * Indoor counterpart of updateGateWorkflowToExit. It sets the account's links in INDOOR
     * workflows to UNKNOWN and then returns those workflows to READY. It returns false only for a
     * null accountId.
     */
    public static boolean updateIndoorBeaconToUnknown(final String accountId) {
        if (accountId == null) {
            return false;
        }
        
        String updateIndoorBeaconQuery1 = "UPDATE wf_intersection SET status = 'UNKNOWN' " +  
                                "WHERE account_id = ? " +  
                                "and wf_id IN (SELECT w.wf_id FROM wf w WHERE w.wf_division = 'INDOOR')";

        try {
            database.execSQL(updateIndoorBeaconQuery1, new Object[]{accountId});
        } catch (Exception e) {
            Log.e(TAG, "[updateIndoorBeaconToUnknownAndReady] Exception error: " + e.getMessage());
        }

        String updateIndoorBeaconQuery2 = "UPDATE wf SET status = 'READY' " +  
                                "WHERE wf_division = 'INDOOR' " +  
                                "and wf_id IN (SELECT wbi.wf_id " + 
                                    "FROM wf_intersection wbi WHERE wbi.account_id = ?)";

        try {
            database.execSQL(updateIndoorBeaconQuery2, new Object[]{accountId});
        } catch (Exception e) {
            Log.e(TAG, "[updateIndoorBeaconToUnknownAndReady] Exception error: " + e.getMessage());
        }

        return true;
    }

    /**
     * Returns the stored vertices of one polygon location. The query sets no order, so take vertex
     * order from each point's sequence. latitude and longitude are CHAR columns converted by
     * getDouble.
     */
    public static ArrayList<GeoPoint> getPolygonLocationList(final String locationId) {
        String getPolygonLocationQuery = "SELECT " + 
                                    "location_id, " + 
                                    "sequence, " + 
                                    "latitude, " + 
                                    "longitude " + 
                                    "FROM polygon " + 
                                    "WHERE location_id = ?";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(getPolygonLocationQuery, new String[]{String.valueOf(locationId)});
        } catch (Exception e) {
            Log.e(TAG, "[getPolygonLocationInfo] Exception error: " + e.getMessage());
            return new ArrayList<GeoPoint>();
        }

        ArrayList<GeoPoint> getlist = new ArrayList<GeoPoint>();

        // An unknown location id gives an empty list, the same result as a failed query.
        while (cursor.moveToNext()) {
            GeoPoint geoPoint = new GeoPoint();
            geoPoint.locationId = cursor.getString(cursor.getColumnIndex("location_id"));
            geoPoint.sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
            geoPoint.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            geoPoint.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));

            getlist.add(geoPoint);
        }

        cursor.close();

        return getlist;
    }

    /**
     * The only instance method; it still reads the static database field. It returns null on a
     * failed query and a fresh Preference with default fields when the table is empty. When
     * several rows exist, each row overwrites the fields in turn, so the values of the last row
     * read win.
     */
    public final Preference getPreferenceInfo() {
        String getPreferenceTableInfoQuery = "SELECT "
            + "beaconSignalTimeout, "
            + "logBufferSize, "
            + "logInterval, "
            + "networkTimeout, "
            + "networkRetry, "
            + "networkRetryInterval, "
            + "normBufferSize, "
            + "sendWaitTime, "
            + "geofenceLimitSize, "
            + "serviceCallInterval, "
            + "wifiTimeout, "
            + "wifiWFExpiredDate, "
            + "beaconScanInterval, "
            + "beaconIdleInterval, "
            + "geofenceLimitDistance, "
            + "geofenceAccuracyDistance, "
            + "geofenceAccuracyFlag, "
            + "sendLogFlag, "
            + "activeBeaconFlag, "
            + "activeGeofenceFlag, "
            + "activeWifiFlag, "
            + "activeUltraSonicFlag, "
            + "manufacturerList, "
            + "wifiMatchSsidList, "
            + "apiKey, "
            + "sdkversion, "
            + "sdkoncreatetime "
            + "FROM preference";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(getPreferenceTableInfoQuery, null);
        } catch (Exception e) {
            Log.e(TAG, "[getPreferenceTableInfo] error: " + e.getMessage());  
            return null;
        }

        Preference preference = new Preference();

        while (cursor.moveToNext()) {
            int beaconSignalTimeout = cursor.getInt(cursor.getColumnIndex("beaconSignalTimeout"));
            int logBufferSize = cursor.getInt(cursor.getColumnIndex("logBufferSize"));
            int logInterval = cursor.getInt(cursor.getColumnIndex("logInterval"));
            int networkTimeout = cursor.getInt(cursor.getColumnIndex("networkTimeout"));
            int networkRetry = cursor.getInt(cursor.getColumnIndex("networkRetry"));
            int networkRetryInterval = cursor.getInt(cursor.getColumnIndex("networkRetryInterval"));
            int normBufferSize = cursor.getInt(cursor.getColumnIndex("normBufferSize"));
            int sendWaitTime = cursor.getInt(cursor.getColumnIndex("sendWaitTime"));
            int geofenceLimitSize = cursor.getInt(cursor.getColumnIndex("geofenceLimitSize"));
            int serviceCallInterval = cursor.getInt(cursor.getColumnIndex("serviceCallInterval"));
            int wifiTimeout = cursor.getInt(cursor.getColumnIndex("wifiTimeout"));
            int wifiWFExpiredDate = cursor.getInt(cursor.getColumnIndex("wifiWFExpiredDate"));
            double beaconScanInterval = cursor.getDouble(cursor.getColumnIndex("beaconScanInterval"));
            double beaconIdleInterval = cursor.getDouble(cursor.getColumnIndex("beaconIdleInterval"));
            double geofenceLimitDistance = cursor.getDouble(cursor.getColumnIndex("geofenceLimitDistance"));
            double geofenceAccuracyDistance = cursor.getDouble(cursor.getColumnIndex("geofenceAccuracyDistance"));
            int geofenceAccuracyFlag = cursor.getInt(cursor.getColumnIndex("geofenceAccuracyFlag"));
            int sendLogFlag = cursor.getInt(cursor.getColumnIndex("sendLogFlag"));
            int activeBeaconFlag = cursor.getInt(cursor.getColumnIndex("activeBeaconFlag"));
            int activeGeofenceFlag = cursor.getInt(cursor.getColumnIndex("activeGeofenceFlag"));
            int activeWifiFlag = cursor.getInt(cursor.getColumnIndex("activeWifiFlag"));
            int activeUltraSonicFlag = cursor.getInt(cursor.getColumnIndex("activeUltraSonicFlag"));
            String manufacturerList = cursor.getString(cursor.getColumnIndex("manufacturerList"));
            String wifiMatchSsidList = cursor.getString(cursor.getColumnIndex("wifiMatchSsidList"));
            String apiKey = cursor.getString(cursor.getColumnIndex("apiKey"));
            String sdkversion = cursor.getString(cursor.getColumnIndex("sdkversion"));
            long sdkoncreatetime = cursor.getLong(cursor.getColumnIndex("sdkoncreatetime"));

            preference.beaconSignalTimeout = beaconSignalTimeout;  
            preference.logBufferSize = logBufferSize;  
            preference.logInterval = logInterval;  
            preference.networkTimeout = networkTimeout; 
            preference.networkRetry = networkRetry;  
            preference.networkRetryInterval = networkRetryInterval;  
            preference.normBufferSize = normBufferSize;  
            preference.sendWaitTime = sendWaitTime;  
            preference.geofenceLimitSize = geofenceLimitSize;  
            preference.serviceCallInterval = serviceCallInterval;  
            preference.wifiTimeout = wifiTimeout;  
            preference.wifiWFExpiredDate = wifiWFExpiredDate;  
            preference.beaconScanInterval = beaconScanInterval;  
            preference.beaconIdleInterval = beaconIdleInterval;  
            preference.geofenceLimitDistance = geofenceLimitDistance;  
            preference.geofenceAccuracyDistance = geofenceAccuracyDistance;  
            // Any nonzero value reads as true, matching the 1 or 0 stored by
            // insertOrUpdatePreference.
            preference.geofenceAccuracyFlag = geofenceAccuracyFlag == 0 ? false : true;  
            preference.sendLogFlag = sendLogFlag == 0 ? false : true;
            preference.activeBeaconFlag = activeBeaconFlag == 0 ? false : true;  
            preference.activeGeofenceFlag = activeGeofenceFlag == 0 ? false : true;  
            preference.activeWifiFlag = activeWifiFlag == 0 ? false : true;  
            preference.activeUltraSonicFlag = activeUltraSonicFlag == 0 ? false : true;  

            // A NULL column leaves the list field at whatever value a new Preference holds. The
            // JSON is parsed as a list of BeaconInfo objects.
            if (manufacturerList != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<BeaconInfo>>(){}.getType();
                preference.manufacturerList = gson.fromJson(manufacturerList, type);
            }

            // The JSON text is parsed back into a list of SSID strings.
            if (wifiMatchSsidList != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<String>>(){}.getType();
                preference.wifiMatchSsidList = gson.fromJson(wifiMatchSsidList, type);
            }

            preference.apiKey = apiKey;  
            preference.sdkVersion = sdkversion;
            preference.sdkOnCreateTime = sdkoncreatetime;

            // apiKey is masked in this trace output, and only whether it is null shows.
            Logger.trace("[getPreferenceTableInfo] , " + 
                "beaconSignalTimeout = " + preference.beaconSignalTimeout +
                ", logBufferSize = " + preference.logBufferSize +
                ", logInterval = " + preference.logInterval +
                ", networkTimeout = " + preference.networkTimeout +
                ", networkRetry = " + preference.networkRetry +
                ", networkRetryInterval = " + preference.networkRetryInterval +
                ", normBufferSize = " + preference.normBufferSize +
                ", sendWaitTime = " + preference.sendWaitTime +
                ", geofenceLimitSize = " + preference.geofenceLimitSize +
                ", serviceCallInterval = " + preference.serviceCallInterval +
                ", wifiTimeout = " + preference.wifiTimeout +
                ", wifiWFExpiredDate = " + preference.wifiWFExpiredDate +
                ", beaconScanInterval = " + preference.beaconScanInterval +
                ", beaconIdleInterval = " + preference.beaconIdleInterval +
                ", geofenceLimitDistance = " + preference.geofenceLimitDistance +
                ", geofenceAccuracyDistance = " + preference.geofenceAccuracyDistance +
                ", bGeofenceAccuracyFlag = " + preference.geofenceAccuracyFlag +
                ", bSendLogFlag = " + preference.sendLogFlag +
                ", bActiveBeaconFlag = " + preference.activeBeaconFlag +
                ", bActiveGeofenceFlag = " + preference.activeGeofenceFlag +
                ", bActiveWifiFlag = " + preference.activeWifiFlag +
                ", bActiveUltraSonicFlag = " + preference.activeUltraSonicFlag +
                ", wifiMatchSsidList = " + ApiUtils.toJson(preference.wifiMatchSsidList) +
                ", manufacturerList = " + ApiUtils.toJson(preference.manufacturerList) +
                ", apiKey = " + (preference.apiKey == null ? "null" : "****") +
                ", sdkversion = " + preference.sdkVersion +
                ", sdkoncreatetime = " + preference.sdkOnCreateTime
                );
        }

        cursor.close();

        // The same object is returned whether zero, one or several rows were read.
        return preference;
    }

}
