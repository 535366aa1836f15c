package com.zalsavo.faar.service.location;

/**
 * Hands each location fix to its fix listeners.
 */
public interface LocationTracker {
    void addFixListener(LocationFixListener listener);

    void removeFixListener(LocationFixListener listener);
}
