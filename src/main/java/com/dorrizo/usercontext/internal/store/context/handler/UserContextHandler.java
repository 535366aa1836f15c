package com.dorrizo.usercontext.internal.store.context.handler;

/**
 * Holds the user's context state on the device; reset() forgets it when the user is deleted.
 */
public interface UserContextHandler {
    void reset();
}
