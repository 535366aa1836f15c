package com.zalsavo.faar.service.location;

/**
 * Told about each new location fix.
 */
public interface LocationFixListener {
    void notifyFix(LocationFix fix);
}
