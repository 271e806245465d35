/*
 * One area's radius, id and type; the coordinates are kept as strings, not numbers.
 */
package com.meltara.model;

public final class GeoFence {

    public int radius;
    public String locationId;
    public String latitudes;
    public String longitudes;
    public String type;
}
