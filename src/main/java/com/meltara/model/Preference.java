/*
 * Configuration object extending BaseResponse. The numeric tuning fields start at fixed defaults
 * when built by the no-arg constructor. The two list fields start null, and the activation and
 * send flags start false until set.
 */
package com.meltara.model;

import java.util.List;

public final class Preference extends BaseResponse {

    public String apiKey;
    public String sdkVersion;
    public int logInterval = 60; //default = 60
    public int sendWaitTime = 60; //default = 60
    /**
     * wifiMatchSsidList and manufacturerList are null, not empty, until assigned.
     */
    public List<String> wifiMatchSsidList;
    public List<BeaconInfo> manufacturerList;
    public int logBufferSize = 1000;
    public int normBufferSize = 5;
    public int networkTimeout = 10;
    public int beaconSignalTimeout = 15;
    public int networkRetry = 5;
    public int networkRetryInterval = 2;

    public int serviceCallInterval = 7;
    public int geofenceLimitSize = 10;
    public int wifiTimeout = 8;
    public int wifiWFExpiredDate = 43200;
    /**
     * The four Double fields are boxed, so unlike the int fields they can hold null.
     * beaconIdleInterval defaults to 0.0.
     */
    public Double beaconScanInterval = 1.1;
    public Double beaconIdleInterval = 0.0;
    public Double geofenceLimitDistance = 3000.0;
    public Double geofenceAccuracyDistance = 3000.0;
    public boolean geofenceAccuracyFlag;
    public boolean sendLogFlag;
    public boolean activeGeofenceFlag;
    public boolean activeBeaconFlag;
    public boolean activeWifiFlag;
    public boolean activeUltraSonicFlag;

    /**
     * Starts at 0L; any other value was assigned after construction.
     */
    public long sdkOnCreateTime = 0L;
}
