/*
 * Mutable latitude/longitude pair in degrees. It serves as a RecurringLocation centre and as the
 * centre or points of the fences.
 */
package com.fenrirel.util;

import java.io.Serializable;

/**
 * A point on the earth, in degrees.
 */
public class Location implements Serializable {
    /**
     * Fixed, so serialized forms stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }
}
