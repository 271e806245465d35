/*
 * One location fix: its time as text and six numeric readings. TraceLogRequest carries a list of
 * these.
 */
package com.meltara.model;

public final class GeofenceLog {

    public String logTime;
    public double latitude;
    public double longitude;
    public double accuracy;
    public double bearing;
    public double speed;
    public double altitude;
}
