package com.meltara.model;

import java.util.List;

public final class Preference extends BaseResponse {

    public String appKey;
    public String configVersion;
    public int scanIntervalSec = 60; //default = 60
    public int reportIntervalSec = 60; //default = 60
    public List<String> allowedUuids;
    public List<BeaconInfo> beaconFilters;
    public int scanDurationMs = 1000;
    public int scanRetryCount = 5;
    public int networkTimeout = 10;
    public int wakeupIntervalSec = 15;
    public int bleRetryCount = 5;
    public int gpsRetryCount = 2;

    public int maxBeacons = 7;
    public int maxLogs = 10;
    public int maxHistory = 8;
    /**
     * 43200 is 12 × 3600, which is twelve hours when read as seconds.
     */
    public int configTtlSec = 43200;
    /**
     * Boxed Doubles may be null after deserialization, and unboxing null throws
     * NullPointerException.
     */
    public Double rssiFactor = 1.1;
    public Double distanceOffset = 0.0;
    public Double maxDistance = 3000.0;
    public Double defaultDistance = 3000.0;
    /**
     * The feature flags below default to false unless set.
     */
    public boolean wifiEnabled;
    public boolean gpsEnabled;
    public boolean bleEnabled;
    public boolean backgroundEnabled;
    public boolean debugEnabled;
    public boolean logEnabled;

    public long lastSyncTime = 0L;
}
