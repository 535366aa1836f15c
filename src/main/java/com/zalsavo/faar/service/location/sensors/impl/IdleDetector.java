package com.zalsavo.faar.service.location.sensors.impl;

/**
 * Whether the user seems to stay where they are.
 */
public interface IdleDetector {
    boolean isIdle();
}
