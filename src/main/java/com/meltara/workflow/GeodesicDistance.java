/*
 * Measures ground distances in metres between latitude/longitude pairs given in degrees, and the
 * shortest such distance from a point to a chain of vertices. distanceToPath finds the nearest
 * spot on each segment in plain degree coordinates, then hands that spot to geodesicDistance,
 * which solves the inverse problem on an ellipsoid by iteration. The vertex list is walked as a
 * closed ring.
 */
package com.meltara.workflow;

import com.meltara.model.GeoPoint;

import java.util.ArrayList;

public final class GeodesicDistance {

    // Vincenty inverse formula on the ellipsoid, result in metres
    private static double geodesicDistance(double lat1, double lon1, double lat2, double lon2) {
        final double radianFactor = 0.017453292519943295;
        final double oneMinusFlattening = 0.996647189328169;
        final double f = 0.0033528106718309896;
        final double secondEccentricitySq = 0.006739496756586903;
        final double fOver16 = 0.00020955066698943685;
        final double polarRadius = 6.3567523142E06;

        double bU1 = Math.atan(Math.tan(lat1 * radianFactor) * oneMinusFlattening);
        double bU2 = Math.atan(Math.tan(lat2 * radianFactor) * oneMinusFlattening);

        double cosU1 = Math.cos(bU1);
        double cosU2 = Math.cos(bU2);
        double sinU1 = Math.sin(bU1);
        double sinU2 = Math.sin(bU2);

        double cosU1cosU2 = cosU1 * cosU2;
        double sinU1sinU2 = sinU1 * sinU2;

        double lambda;
        // lonDiff keeps the fixed longitude difference in radians, while lambda starts equal to it
        // and is refined on each pass.
        double lonDiff = lambda = radianFactor * lon2 - lon1 * radianFactor;

        double A = 0.0;
        double sigma = 0.0;
        double deltaSigma = 0.0;

        int iteration = 0;

        // At most 20 refinements; if the tolerance is never met, the values from the last pass are
        // used.
        while (iteration < 20) {
            double cosLambda = Math.cos(lambda);
            double sinLambda = Math.sin(lambda);

            double term1 = cosU2 * sinLambda;
            double term2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            double sinSigma = Math.sqrt(term1 * term1 + term2 * term2);
            double cosSigma = cosLambda * cosU1cosU2 + sinU1sinU2;
            sigma = Math.atan2(sinSigma, cosSigma);
            // Coincident points give sinSigma 0, so sinAlpha is forced to 0 instead of dividing by
            // zero.
            double sinAlpha = (sinSigma == 0.0) ? 0.0 :
                    sinLambda * cosU1cosU2 / sinSigma;
            double cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
            // cosSqAlpha is 0 when both points lie on the equator, and cos2SigmaM is then set to 0
            // to avoid the division.
            double cos2SigmaM = (cosSqAlpha == 0.0) ? 0.0 :
                    cosSigma - sinU1sinU2 * 2.0 / cosSqAlpha;

            double uSq = secondEccentricitySq * cosSqAlpha;
            A = uSq / 16384.0 * (((320.0 - 175.0 * uSq) * uSq + -768.0) * uSq + 4096.0) + 1.0;
            double B = uSq / 1024.0 * (uSq * ((74.0 - 47.0 * uSq) * uSq + -128.0) + 256.0);
            double C = fOver16 * cosSqAlpha * ((4.0 - cosSqAlpha * 3.0) * f + 4.0);
            double cos2SigmaMSq = cos2SigmaM * cos2SigmaM;
            deltaSigma = B * sinSigma * (cos2SigmaM + B / 4.0
                    * ((cos2SigmaMSq * 2.0 + -1.0) * cosSigma - B / 6.0 * cos2SigmaM * (sinSigma * 4.0 * sinSigma + -3.0) * (cos2SigmaMSq * 4.0 + -3.0)));
            double lambdaNext = lonDiff + (1.0 - C) * f * sinAlpha
                    * (sigma + sinSigma * C * (cos2SigmaM + C * cosSigma * (2.0 * cos2SigmaM * cos2SigmaM + -1.0)));
            // Stops when the relative change in lambda drops below 1e-12; on a break lambda keeps
            // its old value, which matches the A, sigma and deltaSigma of this pass.
            if (Math.abs((lambdaNext - lambda) / lambdaNext) < 1e-12) break;
            iteration++;
            lambda = lambdaNext;
        }

        // Distance = b·A·(σ − Δσ), with b the polar radius in metres.
        return A * polarRadius * (sigma - deltaSigma);
    }

    public static double distanceToPath(ArrayList<GeoPoint> polyLine, double lat, double lon) {
        // The walk starts with the segment from the last vertex to the first; an empty list makes
        // get(-1) throw.
        GeoPoint last_vertex = polyLine.get(polyLine.size() - 1);
        double shortestDistance = 0.0;
        boolean foundShortestDistance = false;

        for (GeoPoint vertex : polyLine) {

            // This is the segment's length in degrees, not its square; zero means both ends
            // coincide.
            double doubleSquareLength = Math.sqrt(Math.pow(last_vertex.latitude - vertex.latitude, 2.0) + Math.pow(last_vertex.longitude - vertex.longitude, 2.0));
            double distance;

            if (doubleSquareLength == 0.0) {
                distance = geodesicDistance(lat, lon, vertex.latitude, vertex.longitude);
            } else {
                double dx, dy;

                // t is the point's offset projected onto the segment direction, in degrees, and
                // comparing it with 0 and the length clamps the result to an end. Example: vertex
                // (0,0), last_vertex (0,2), point (1,1): length 2, t = 2/2 = 1, ratio 0.5, foot
                // (0,1).
                double t = ((lat - vertex.latitude) * (last_vertex.latitude - vertex.latitude) + (lon - vertex.longitude) * (last_vertex.longitude - vertex.longitude)) / doubleSquareLength;

                if (t < 0.0) {
                    dx = vertex.latitude;
                    dy = vertex.longitude;
                } else if (t > doubleSquareLength) {
                    dx = last_vertex.latitude;
                    dy = last_vertex.longitude;
                } else {
                    // foot of the perpendicular on the segment
                    double ratio = t / doubleSquareLength;
                    dx = vertex.latitude + ratio * (last_vertex.latitude - vertex.latitude);
                    dy = vertex.longitude + ratio * (last_vertex.longitude - vertex.longitude);
                }
                distance = geodesicDistance(lat, lon, dx, dy);
            }

            // The first distance always seeds the minimum, so a one-vertex list yields the
            // distance to that vertex.
            if (!foundShortestDistance || distance < shortestDistance) {
                shortestDistance = distance;
                foundShortestDistance = true;
            }

            last_vertex = vertex;
        }

        return shortestDistance;
    }

}
