package com.zalsavo.faar.protocol;

/**
 * A circular fence: its centre and its radius in metres.
 */
public class GeoFenceCircle {
    private Location center;
    private float radius;

    public Location getCenter() {
        return center;
    }

    public void setCenter(Location center) {
        this.center = center;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
