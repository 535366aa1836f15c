/*
 * Holds a polygon fence's corners as an ordered list and hands them out by index or as two
 * parallel coordinate arrays, where entry i of each array belongs to the same corner.
 */
package com.zalsavo.faar.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygonal fence given by its corner points in order.
 */
public class GeoFencePolygon {
    /**
     * Starts empty, so a polygon read without corners reports zero points and yields zero-length
     * arrays.
     */
    private List<Location> locations = new ArrayList<Location>();

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public int numberOfPoints() {
        return locations.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to numberOfPoints() - 1.
     */
    public Location getLocationAtIndex(int index) {
        return locations.get(index);
    }

    /**
     * For corners (1, 2) and (3, 4) this gives [1, 3], and retreiveLongitudes gives [2, 4] in the
     * same order.
     */
    public double[] retreiveLatitudes() {
        double[] latitudes = new double[locations.size()];
        for (int i = 0; i < latitudes.length; i++) {
            latitudes[i] = locations.get(i).getLatitude();
        }
        return latitudes;
    }

    public double[] retreiveLongitudes() {
        double[] longitudes = new double[locations.size()];
        for (int i = 0; i < longitudes.length; i++) {
            longitudes[i] = locations.get(i).getLongitude();
        }
        return longitudes;
    }
}
