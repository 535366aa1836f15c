package com.zalsavo.faar.service.location.sensors.impl;

/**
 * Whether a location provider is available, and when it last delivered a fix.
 */
public interface SensorStatus {
    boolean isAvailable(String sensor);

    long getLastUpdate();
}
