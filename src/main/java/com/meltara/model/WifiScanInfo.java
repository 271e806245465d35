/*
 * One scanned access point with its signal, frequency, connection state and a long timestamp.
 */
package com.meltara.model;

public final class WifiScanInfo {

    public String bssid;
    public String ssid;
    public int frequency;
    public int rssi;
    public boolean connectionStatus;
    public long timeStamp;
}
