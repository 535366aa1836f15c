/*
 * A latitude and longitude pair whose equality and hash both rest on the exact double values, so
 * locations can serve as set elements or map keys.
 */
package com.zalsavo.faar.protocol;

/**
 * A point of a fence. Two locations are equal when both coordinates are.
 */
public class Location {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Location other = (Location) obj;
        // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, which matches
        // Double.hashCode below, so equal locations always share a hash.
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the two coordinate hashes, so swapping latitude and longitude usually gives a
        // different hash.
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }
}
