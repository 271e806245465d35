package com.meltara.model;

import java.util.ArrayList;

public final class TraceLogRequest extends PreferencesRequest {

    public String appId;
    public String reportId;
    public String deviceModel;
    public String deviceId;
    /**
     * batchSize is a separate field, not derived from the sizes of the lists below.
     */
    public int batchSize;
    public String osVersion;
    public String sdkVersion;
    public String sessionId;
    /**
     * Coordinates:
     */
    public ArrayList<GeofenceLog> locations;
    /**
     * Logs:
     */
    public ArrayList<BeaconLog> beaconLogs;
    /**
     * Elements are WifiLog objects; the list is null unless assigned.
     */
    public ArrayList<WifiLog> beaconSummaries;
}
