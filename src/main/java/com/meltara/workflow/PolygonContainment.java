/*
 * Decides whether a point lies inside a polygon of latitude/longitude vertices by counting the
 * edges crossed by a ray cast toward larger longitude. Note the argument order is lon then lat.
 */
package com.meltara.workflow;

import com.meltara.model.GeoPoint;

import java.util.ArrayList;

public final class PolygonContainment {

    // Ray casting: toggles on every polygon edge crossed by the ray from the point
    public static boolean containsPoint(ArrayList<GeoPoint> polygon, double lon, double lat) {
        int size = polygon.size();
        if (size < 3) return false;

        boolean contains = false;
        for (int i = 0, j = size - 1; i < size; j = i++) {
            GeoPoint point1 = polygon.get(i);
            GeoPoint point2 = polygon.get(j);
            // The half-open latitude test counts a vertex on the ray once and ensures the two
            // latitudes differ before the division.
            if ((point1.latitude < lat && point2.latitude >= lat) || (point2.latitude < lat && point1.latitude >= lat))
                if (point1.longitude + (lat - point1.latitude) / (point2.latitude - point1.latitude) * (point2.longitude - point1.longitude) >= lon)
                    contains = !contains;
        }
        return contains;
    }
}
