/*
 * Static helper that maps the context service's LocationFix to the facade's Fix.
 */
package com.fenrirel.context.util;

import com.fenrirel.context.fixes.Fix;
import com.zalsavo.faar.service.location.LocationFix;

/**
 * Converts the context service's location types into the client facade's.
 */
public final class TypeConverter {

    private TypeConverter() {
    }

    /**
     * Returns a new Fix on each call, with latitude, longitude, accuracy, time and provider copied
     * unchanged. A null locationFix throws NullPointerException at the first getter.
     */
    public static Fix convertContextLocationToMysphereLocation(final LocationFix locationFix) {
        final Fix fix = new Fix();
        fix.setLatitude(locationFix.getLatitude());
        fix.setLongitude(locationFix.getLongitude());
        fix.setAccuracy(locationFix.getAccuracy());
        fix.setTime(locationFix.getTime());
        fix.setProvider(locationFix.getProvider());
        return fix;
    }
}
