/*
 * Request that carries device and app details plus three log lists: location fixes, beacon
 * readings and Wi-Fi readings.
 */
package com.meltara.model;

import java.util.ArrayList;

public final class TraceLogRequest extends PreferencesRequest {

    public String deviceType;
    public String appName;
    public String networkInfo;
    public String appType;
    public int batchSize;
    public String osVersion;
    public String accountId;
    public String wifiMac;
    /**
     * Coordinates:
     */
    public ArrayList<GeofenceLog> geofenceLogs;
    /**
     * Logs:
     */
    public ArrayList<BeaconLog> beaconLogs;
    /**
     * Like the other two lists, this one is null until assigned.
     */
    public ArrayList<WifiLog> wifiLogs;
}
