/*
 * Declares where events at organization places are handed over; PlaceEventLog records them
 * locally.
 */
package com.zalsavo.faar.service.organization.remote.event;

import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.location.OrganizationPlaceEventRequest;

/**
 * Takes the events at organization places.
 */
public interface OrganizationPlaceEventSink {
    /**
     * PlaceEventLog stores the event and calls success with the request before returning.
     */
    void create(OrganizationPlaceEventRequest request, ResultCallback callback);
}
