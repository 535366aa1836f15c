package com.zalsavo.faar.service.location;

import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;

import java.util.List;

/**
 * One stage of the location chain. process adds place events and returns false to stop the chain.
 */
public interface ChainLink {
    void prepare(ConsumptionPreferences preferences);

    boolean process(ConsumptionPreferences preferences, List<PlaceEvent> events);

    void finish(ConsumptionPreferences preferences);
}
