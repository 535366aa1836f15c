/*
 * Mutable bean for one recurring place, as RecurringLocationWatcher returns it by id or through
 * its iterator.
 */
package com.fenrirel.locations;

import com.dorrizo.usercontext.protocol.GeoFence;
import com.fenrirel.util.Location;
import com.fenrirel.util.TimeWindowInWeek;

import java.util.List;

/**
 * A place the user keeps coming back to: its centre, fence, number of visits and the weekly time
 * windows of those visits.
 */
public class RecurringLocation {
    private String id;
    /**
     * Set separately from visits, so it need not equal visits.size().
     */
    private int visitCount;
    private Location center;
    /**
     * May hold a GeoFenceCircle (centre, radius in metres) or a GeoFencePolygon.
     */
    private GeoFence geoFence;
    /**
     * Null until setVisits(), which keeps the given list itself. Each entry is a start minute into
     * the week and a duration in minutes.
     */
    private List<TimeWindowInWeek> visits;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(final int visitCount) {
        this.visitCount = visitCount;
    }

    public Location getCenter() {
        return center;
    }

    public void setCenter(final Location center) {
        this.center = center;
    }

    public GeoFence getGeoFence() {
        return geoFence;
    }

    public void setGeoFence(final GeoFence geoFence) {
        this.geoFence = geoFence;
    }

    public List<TimeWindowInWeek> getVisits() {
        return visits;
    }

    public void setVisits(final List<TimeWindowInWeek> visits) {
        this.visits = visits;
    }
}
