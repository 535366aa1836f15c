package com.zalsavo.faar.service.location;

/**
 * Reports the current monitoring state.
 */
public interface AirplaneModeAware {
    MonitoringState getMonitoringState();
}
