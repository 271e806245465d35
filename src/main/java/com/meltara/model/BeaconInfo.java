/*
 * Plain holder for one detected beacon's identity and signal readings; every field is public and
 * mutable.
 */
package com.meltara.model;

public final class BeaconInfo {

    public String uuid;
    public String name;
    public String uniqueId;
    public String status;
    public String minor;
    public double distance;
    public int txPower;
    public int rssi;
    public String region;
    public long timeStamp;

    /**
     * major is a String here, while BeaconLog keeps it as an int.
     */
    public String major;
}
