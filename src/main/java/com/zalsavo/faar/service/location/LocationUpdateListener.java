package com.zalsavo.faar.service.location;

import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;

import java.util.List;

/**
 * Told about each location update, whether its events are sent or skipped; it may hold back
 * sending.
 */
public interface LocationUpdateListener {
    void onLocation(ConsumptionPreferences preferences);

    boolean shouldSend(ConsumptionPreferences preferences, List<PlaceEvent> events);

    void onSkipped(ConsumptionPreferences preferences);
}
