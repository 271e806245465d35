/*
 * Mutable description of one workflow: trigger type, location, beacon and Wi-Fi identity, signal
 * thresholds, status text and revision. It also holds lists of beacons, scanned networks and
 * fences. WorkflowBundle carries a list of these.
 */
package com.meltara.model;

import java.util.ArrayList;

public final class Workflow {

    public double latitude;
    public double longitude;
    public int radius;
    public String uuid;
    public String workflowId;
    public String status;
    public String workflowStatus;
    public String workflowType;
    public String startTaskId;

    public String locationId;

    public String exitTaskId;

    public long timeStamp;
    public String workflowDivision;

    public String accountId;
    public int rssi;

    public String uniqueId;
    public String locationType;
    public String major;
    public String minor;
    /**
     * signalStrength with signalWaitTime, and breakSignalStrength with breakSignalWaitTime, form
     * two parallel pairs of int settings.
     */
    public int signalStrength;
    public int signalWaitTime;
    public int breakSignalStrength;
    public int breakSignalWaitTime;
    public String detectedStatus;
    public String beforeStatus;
    public String bssid;
    public long executionDate;

    /**
     * All three lists are null until assigned.
     */
    public ArrayList<BeaconInfo> beaconList;
    public ArrayList<WifiScanInfo> wifiList;
    public ArrayList<GeoFence> locationList;

    /**
     * Holds one of the three TriggerType values, or null.
     */
    public TriggerType triggerType;
    public String ssid;
    public String category;
    public String subCategory;
    public String workflowTag;
    public int revision;
}
