/*
 * Describes one event at a private place as a mutable bean: the time, the place and the event
 * type, with no organization id.
 */
package com.zalsavo.faar.service.location;

import com.zalsavo.faar.protocol.PlaceEventType;
import com.zalsavo.faar.protocol.PrivatePlace;

/**
 * Reports an event at a private place.
 */
public class PrivatePlaceEventRequest {
    private long time;
    private PrivatePlace place;
    private PlaceEventType type;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public PrivatePlace getPlace() {
        return place;
    }

    public void setPlace(PrivatePlace place) {
        this.place = place;
    }

    public PlaceEventType getType() {
        return type;
    }

    public void setType(PlaceEventType type) {
        this.type = type;
    }
}
