package com.zalsavo.faar.service.location.sensors;

/**
 * How far the location sensors can be trusted now (0 to 1).
 */
public interface SensorConfidence {
    float getConfidence();

    boolean isReliable();
}
