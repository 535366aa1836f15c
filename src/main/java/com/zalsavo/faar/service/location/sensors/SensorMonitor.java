package com.zalsavo.faar.service.location.sensors;

/**
 * Whether sensors are being monitored now.
 */
public interface SensorMonitor {
    boolean isActive();
}
