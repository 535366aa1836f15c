package com.fenrirel.context;

/**
 * Whether location monitoring runs, and the state of the radios it depends on.
 */
public interface LocationMonitoringStatus {
    boolean isEnabled();

    boolean isGpsEnabled();

    boolean isWifiEnabled();

    boolean isInAirplaneMode();
}
