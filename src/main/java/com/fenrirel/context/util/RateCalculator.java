package com.fenrirel.context.util;

/**
 * The current rate of movement.
 */
public interface RateCalculator {
    double getRate();
}
