package com.fenrirel.locations;

import java.util.Iterator;

/**
 * The places the user keeps coming back to, with their weekly visits.
 */
public interface RecurringLocationWatcher {
    void addAppListener(RecurringLocationListener listener);

    void removeAppListener(RecurringLocationListener listener);

    RecurringLocation getRecurringLocation(String id);

    Iterator<RecurringLocation> getRecurringLocations();
}
