/*
 * Throttles per-second sensor snapshots into SQLite log rows and uploads them periodically.
 * setLogList is meant to be called repeatedly: it writes one batch of beacon, location and Wi-Fi
 * rows at most once per logInterval seconds. At most once per uploadIntervalSec seconds it calls
 * the three update...SendStatus methods and then passes all three log lists to
 * BeaconApi.sendTraceLog. Both clocks live in instance fields, so the throttling holds only across
 * calls on the same instance, which getInstance supplies through double-checked locking on a
 * volatile field.
 */
package com.meltara.device.logservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.meltara.api.BeaconApi;
import com.meltara.database.DatabaseHelper;
import com.meltara.model.BeaconInfo;
import com.meltara.model.BeaconLog;
import com.meltara.model.WifiScanInfo;
import com.meltara.settings.ActionState;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the beacon, geofence and Wi-Fi log tables: ICDeviceService hands it the current scan data
 * every second; a row set is written every logInterval seconds and the rows are uploaded with
 * traceLog every sendWaitTime seconds.
 */
public class ICLogService extends Service {
    public static Location geofenceLocation;

    private static volatile ICLogService instance;

    private final IBinder binder = new Binder();
    /**
     * Zero makes the first call pass the log interval check and write rows.
     */
    private long lastLogTime = 0;
    /**
     * This starts at creation time, so the first upload waits a full interval; for example, with
     * uploadIntervalSec 60, calls in the first 59 seconds upload nothing.
     */
    private long lastUploadTime = System.currentTimeMillis();

    public static ICLogService getInstance(Context context) {
        if (instance == null) {
            synchronized (ICLogService.class) {
                if (instance == null) {
                    instance = new ICLogService();
                }
            }
        }
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setLogList(ConcurrentHashMap<String, BeaconInfo> beacons, boolean hasBeaconData, Location logLocation,
                           ConcurrentHashMap<String, WifiScanInfo> wifi, boolean isWifiScanning) {
        long now = System.currentTimeMillis();
        // The interval is in seconds and is converted to ms with a long multiply. For example,
        // logInterval 5 writes on the first call at least 5000 ms after the last write. The clock
        // is advanced before the inserts run.
        if (now - lastLogTime >= ActionState.AccuracyConfig.logInterval * 1000L) {
            lastLogTime = now;
            if (hasBeaconData) {
                for (BeaconInfo beacon : beacons.values()) {
                    BeaconLog beaconLog = new BeaconLog();
                    beaconLog.uuid = beacon.uuid;
                    // major and minor are strings on BeaconInfo, and a non-numeric value throws
                    // NumberFormatException out of setLogList.
                    beaconLog.major = Integer.parseInt(beacon.major);
                    beaconLog.minor = Integer.parseInt(beacon.minor);
                    beaconLog.signal = beacon.rssi;
                    beaconLog.txPower = beacon.txPower;
                    DatabaseHelper.insertBeaconLog(beaconLog);
                }
            }
            if (logLocation != null) {
                // The timestamp comes from the database's local time, not from the device clock
                // read above. Every new row in all three tables starts with send_status 0.
                DatabaseHelper.database.execSQL("INSERT INTO geofence_log (time_stamp, latitude, longitude, altitude, accuracy, speed, bearing, send_status) VALUES (datetime('now', 'localtime'), ?, ?, ?, ?, ?, ?, 0)",
                        new Object[]{logLocation.getLatitude(), logLocation.getLongitude(), logLocation.getAltitude(),
                                logLocation.getAccuracy(), logLocation.getSpeed(), logLocation.getBearing()});
            }
            // Wi-Fi rows are written only while a scan is running, and connectionStatus is stored
            // as 1 or 0.
            if (isWifiScanning && wifi != null) {
                for (WifiScanInfo wifiInfo : wifi.values()) {
                    DatabaseHelper.database.execSQL("INSERT INTO wifi_log (time_stamp, bssid, ssid, signal, frequency, connection_status, send_status) VALUES (datetime('now', 'localtime'), ?, ?, ?, ?, ?, 0)",
                            new Object[]{wifiInfo.bssid, wifiInfo.ssid, wifiInfo.rssi, wifiInfo.frequency, wifiInfo.connectionStatus ? 1 : 0});
                }
            }
        }
        // This is checked on every call, independently of the log interval, so an upload can
        // happen on a call that wrote no rows.
        if (now - lastUploadTime >= ActionState.AccuracyConfig.uploadIntervalSec * 1000L) {
            lastUploadTime = now;
            DatabaseHelper.updateBeaconLogSendStatus();
            DatabaseHelper.updateGeofenceLogSendStatus();
            DatabaseHelper.updateWifiLogSendStatus();
            // The lists are read after the three status updates, so what is sent reflects those
            // updates.
            BeaconApi.sendTraceLog(DatabaseHelper.getBeaconLogList(), DatabaseHelper.getGeofenceLogList(), DatabaseHelper.getWifiLogList());
        }
    }
}
