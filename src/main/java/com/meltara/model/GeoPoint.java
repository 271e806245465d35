/*
 * One latitude/longitude point tagged with a locationId and a sequence number, plus a text form.
 */
package com.meltara.model;

public final class GeoPoint {

    public String locationId;
    public int sequence;
    public double latitude;
    public double longitude;

    @Override
    public final String toString() {
        // The text is labelled Polygon. Defaults give Polygon [locationId=null, sequence=0,
        // latitude=0.0, longitude=0.0].
        StringBuilder builder = new StringBuilder();
        builder.append("Polygon [locationId=").append(locationId)
                .append(", sequence=").append(sequence)
                .append(", latitude=").append(latitude)
                .append(", longitude=").append(longitude)
                .append("]");
        return builder.toString();
    }
}
