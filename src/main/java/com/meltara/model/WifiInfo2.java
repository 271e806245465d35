package com.meltara.model;

public final class WifiInfo2 {

    public String zoneKey;
    public String beaconKey;
    public int frequency;
    public int rssi;
    public boolean active;
    /**
     * The timestamp is a long here, while WifiLog keeps it as a string.
     */
    public long timestamp;
}
