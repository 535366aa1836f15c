package com.zalsavo.faar.service.location.sensors;

import com.zalsavo.faar.service.location.LocationFix;

/**
 * Supplies the latest fix, and a passive fix derived from a given one.
 */
public interface FixProvider {
    LocationFix getFix();

    LocationFix getPassiveFix(LocationFix lastFix);
}
