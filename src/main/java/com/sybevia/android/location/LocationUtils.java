package com.sybevia.android.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Location helpers.
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    /**
     * @return the newest last-known fix of the enabled providers, or null when none has one.
     */
    public static Location getLastKnownLocation(LocationManager locationManager) {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            final Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
