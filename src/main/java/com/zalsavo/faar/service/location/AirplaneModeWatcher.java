package com.zalsavo.faar.service.location;

/**
 * Watches for airplane mode changes while enabled.
 */
public interface AirplaneModeWatcher {
    boolean isEnabled();

    void disable();
}
