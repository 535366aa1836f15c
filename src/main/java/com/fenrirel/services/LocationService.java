package com.fenrirel.services;

import com.fenrirel.locations.RecurringLocationWatcher;

/**
 * The location services of the context service.
 */
public interface LocationService {
    RecurringLocationWatcher getRecurringLocationWatcher();
}
