/*
 * Derives measures of a polygonal fence from its corner points. Distances come from a shared
 * DistanceCalculator, which other code can also reach through getDistanceCalculator.
 */
package com.zalsavo.faar.service.location.geofence;

import com.zalsavo.faar.protocol.GeoFencePolygon;
import com.zalsavo.faar.protocol.Location;
import com.zalsavo.faar.service.location.LocationFix;

/**
 * Measures polygonal fences.
 */
public class PolygonMath {
    private final DistanceCalculator calculator;

    public PolygonMath(DistanceCalculator calculator) {
        this.calculator = calculator;
    }

    /**
     * Copies only the coordinates, which is all the distance calculation reads.
     */
    private static LocationFix toFix(Location location) {
        LocationFix fix = new LocationFix();
        fix.setLatitude(location.getLatitude());
        fix.setLongitude(location.getLongitude());
        return fix;
    }

    /** The size of the fence: the largest distance between two of its points. */
    public float sizeOf(GeoFencePolygon polygon) {
        // A polygon with fewer than two points has no pairs to compare and reports 0.
        float size = 0f;
        for (int i = 0; i < polygon.numberOfPoints(); i++) {
            // Starting j after i visits each pair once, so n points cost n(n-1)/2 distance
            // calculations.
            for (int j = i + 1; j < polygon.numberOfPoints(); j++) {
                // For example, three points whose pairwise distances are 30, 40 and 50 m give a
                // size of 50.
                size = Math.max(size, calculator.distanceBetween(toFix(polygon.getLocationAtIndex(i)),
                        toFix(polygon.getLocationAtIndex(j))));
            }
        }
        return size;
    }

    public DistanceCalculator getDistanceCalculator() {
        return calculator;
    }
}
