package com.meltara.model;

import java.util.ArrayList;

public final class Workflow {

    public double latitude;
    public double longitude;
    public int radius;
    public String uuid;
    public String zoneKey;
    public String zoneCode;
    public String zoneName;
    public String zoneDescription;
    public String zoneImage;

    public String locationId;

    public String reportId;

    public long timestamp;
    public String sender;

    public String beaconKey;
    public int rssi;

    public String startTime;
    public String endTime;
    public String dayFilter;
    public String timeFilter;
    /**
     * Visit and dwell bounds default to 0, and nothing here enforces min ≤ max.
     */
    public int minVisits;
    public int maxVisits;
    public int dwellMin;
    public int dwellMax;
    public String address;
    public String phone;
    public String website;
    public long createdAt;

    /**
     * All three lists are null until assigned, so check them before iterating.
     */
    public ArrayList<BeaconInfo> beacons;
    public ArrayList<WifiInfo2> beaconSamples;
    public ArrayList<GeoFence> geoFences;

    public TriggerType scanType;
    public String comment;
}
