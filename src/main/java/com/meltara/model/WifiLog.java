/*
 * One Wi-Fi reading with a connection flag and its time as text. TraceLogRequest carries a list of
 * these.
 */
package com.meltara.model;

public final class WifiLog {

    public String bssid;
    public String ssid;
    public boolean connected;
    public int signal;
    public int frequency;
    public String logTime;
}
