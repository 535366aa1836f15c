package com.fenrirel.context.fixes;

/**
 * Passes each location fix of the context service to its fix listeners.
 */
public interface FixWatcher {
    void addFixListener(FixListener listener);

    void removeFixListener(FixListener listener);

    void removeAllListeners();
}
