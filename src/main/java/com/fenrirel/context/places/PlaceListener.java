package com.fenrirel.context.places;

import com.zalsavo.faar.service.location.PlaceEvent;

/**
 * Told of each arrival at or departure from a place.
 */
public interface PlaceListener {
    void placeEvent(PlaceEvent event);
}
