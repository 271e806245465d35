package com.meltara.model;

public final class WifiLog {

    public String zoneKey;
    public String beaconKey;
    /**
     * active, signal and frequency default to false and 0 until set.
     */
    public boolean active;
    public int signal;
    public int frequency;
    public String timeStamp;
}
