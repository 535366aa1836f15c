package com.zalsavo.faar.service.location.sensors;

/**
 * Names the location provider in use.
 */
public interface SensorSource {
    String getSensor();
}
