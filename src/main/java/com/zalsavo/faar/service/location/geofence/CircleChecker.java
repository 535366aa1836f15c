/*
 * Tests a fix against a circular fence using distances from DistanceCalculator. Both public
 * methods measure the fix's distance to the circle's centre and then compare it with the radius.
 */
package com.zalsavo.faar.service.location.geofence;

import com.zalsavo.faar.protocol.GeoFenceCircle;
import com.zalsavo.faar.service.location.LocationFix;

/**
 * Where a fix lies relative to a circular fence.
 */
public class CircleChecker {
    private final DistanceCalculator calculator;

    public CircleChecker(DistanceCalculator calculator) {
        this.calculator = calculator;
    }

    private float distanceToCenter(GeoFenceCircle circle, LocationFix fix) {
        // Only latitude and longitude matter to the distance calculation, so the other fields stay
        // at their defaults.
        LocationFix center = new LocationFix();
        center.setLatitude(circle.getCenter().getLatitude());
        center.setLongitude(circle.getCenter().getLongitude());
        return calculator.distanceBetween(center, fix);
    }

    /** Distance from the fix to the circle's edge; 0 inside. */
    public float distanceTo(GeoFenceCircle circle, LocationFix fix) {
        // For example, with a radius of 100 m, a centre distance of 130 gives 30 and one of 80
        // gives 0.
        return Math.max(0f, distanceToCenter(circle, fix) - circle.getRadius());
    }

    public boolean isInside(GeoFenceCircle circle, LocationFix fix) {
        // A fix exactly on the edge counts as inside.
        return distanceToCenter(circle, fix) <= circle.getRadius();
    }
}
