package com.fenrirel;

import com.fenrirel.context.LocationMonitoringStatus;
import com.fenrirel.context.applicationhistory.AppWatcher;
import com.fenrirel.context.browsehistory.URLWatcher;
import com.fenrirel.context.fixes.FixWatcher;
import com.fenrirel.context.phonehistory.PhoneWatcher;
import com.fenrirel.context.places.PlaceWatcher;
import com.fenrirel.locations.RecurringLocationWatcher;
import com.fenrirel.profileengine.ProfileEngine;

/**
 * The client facade of the context SDK: its watchers, profile engine and location monitoring
 * status, usable once the startup listeners have been told.
 */
public interface Gojira {
    void addStartupListener(GojiraStartupListener listener);

    void release();

    void shutdown();

    AppWatcher getAppWatcher();

    FixWatcher getFixWatcher();

    LocationMonitoringStatus getLocationMonitoringStatus();

    PhoneWatcher getPhoneWatcher();

    PlaceWatcher getPlaceWatcher();

    ProfileEngine getProfileEngine();

    RecurringLocationWatcher getRecurringLocationWatcher();

    URLWatcher getURLWatcher();
}
