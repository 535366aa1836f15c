package com.zalsavo.faar.service.location.sensors;

import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;

/**
 * The accuracy, in metres, of the latest fix.
 */
public interface AccuracyProvider {
    float getAccuracy(ConsumptionPreferences preferences);
}
