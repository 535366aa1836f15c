package com.fenrirel.context.places;

/**
 * Passes the place events of the context service to its place listeners.
 */
public interface PlaceWatcher {
    void addPlaceListener(PlaceListener listener);

    void removePlaceListener(PlaceListener listener);

    void removeAllListeners();
}
