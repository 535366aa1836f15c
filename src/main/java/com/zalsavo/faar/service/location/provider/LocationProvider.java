package com.zalsavo.faar.service.location.provider;

import com.zalsavo.faar.service.location.LocationFix;
import com.zalsavo.faar.service.location.LocationFixListener;

/**
 * Remembers the last location fix of the process, so that errors can be told with the place they
 * happened at.
 */
public final class LocationProvider implements LocationFixListener {
    private static final LocationProvider DEFAULT = new LocationProvider();

    private volatile LocationFix lastFix;

    public static LocationProvider getDefault() {
        return DEFAULT;
    }

    @Override
    public void notifyFix(LocationFix fix) {
        lastFix = fix;
    }

    public LocationFix getLastFix() {
        return lastFix;
    }
}
