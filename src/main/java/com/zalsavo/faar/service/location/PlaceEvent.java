/*
 * An immutable arrival or departure event produced by the chain. LocationUpdates hands each one to
 * the publisher and the event observer.
 */
package com.zalsavo.faar.service.location;

import com.zalsavo.faar.protocol.Place;
import com.zalsavo.faar.protocol.PlaceEventType;

/**
 * Arrival at or departure from a place, found by the location chain.
 */
public class PlaceEvent {
    private final Place place;
    private final PlaceEventType type;
    /**
     * When the event happened, as set by whoever builds the event.
     */
    private final long time;

    public PlaceEvent(Place place, PlaceEventType type, long time) {
        this.place = place;
        this.type = type;
        this.time = time;
    }

    public Place getPlace() {
        return place;
    }

    public PlaceEventType getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
