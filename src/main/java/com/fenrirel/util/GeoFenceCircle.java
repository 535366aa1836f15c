package com.fenrirel.util;

import com.dorrizo.usercontext.protocol.GeoFence;

/**
 * A fence bounded by a circle; the radius is in metres.
 */
public class GeoFenceCircle extends GeoFence {
    private static final long serialVersionUID = 1L;

    private Location center;
    private double radius;

    public Location getCenter() {
        return center;
    }

    public void setCenter(final Location center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(final double radius) {
        this.radius = radius;
    }
}
