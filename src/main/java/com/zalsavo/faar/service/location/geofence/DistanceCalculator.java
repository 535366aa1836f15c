/*
 * Wraps Location.distanceBetween so that fixes can be measured without building Android Location
 * objects.
 */
package com.zalsavo.faar.service.location.geofence;

import com.zalsavo.faar.service.location.LocationFix;

/**
 * Distances in metres between fixes on the WGS84 ellipsoid.
 */
public class DistanceCalculator {
    public float distanceBetween(LocationFix from, LocationFix to) {
        // A one-element array receives only the distance; bearings need a longer array.
        float[] results = new float[1];
        android.location.Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(),
                to.getLongitude(), results);
        return results[0];
    }
}
