package com.fenrirel.util;

import com.dorrizo.usercontext.protocol.GeoFence;

import java.util.ArrayList;
import java.util.List;

/**
 * A fence bounded by the polygon through its points, in the order they were added.
 */
public class GeoFencePolygon extends GeoFence {
    private static final long serialVersionUID = 1L;

    private final List<Location> points = new ArrayList<Location>();

    public void addPoint(final Location point) {
        points.add(point);
    }

    public List<Location> getPoints() {
        return points;
    }
}
