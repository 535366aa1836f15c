package com.fenrirel.context.fixes;

/**
 * Told of each location fix.
 */
public interface FixListener {
    void fixAquired(Fix fix);
}
