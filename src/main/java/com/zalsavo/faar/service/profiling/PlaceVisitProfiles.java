package com.zalsavo.faar.service.profiling;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.PlaceEventType;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.place.campaign.api.CampaignService;
import com.zalsavo.faar.service.privacy.ProfilePermissionSource;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's place profile: how often they were at each place, counted from the recorded AT
 * events and kept in the cache store as "profile.visits.&lt;placeId&gt;". Nothing is generated
 * while the user does not allow profiling.
 */
public class PlaceVisitProfiles implements ProfilingStore {
    private final CampaignService events;
    private final CacheStore store;
    private final ProfilePermissionSource permission;

    public PlaceVisitProfiles(CampaignService events, CacheStore store, ProfilePermissionSource permission) {
        this.events = events;
        this.store = store;
        this.permission = permission;
    }

    @Override
    public void generateProfiles() {
        if (!permission.isProfilingAllowed()) {
            return;
        }
        Map<Long, Long> visits = new HashMap<Long, Long>();
        for (OrganizationPlaceEvent event : events.getEvents()) {
            if (PlaceEventType.AT.name().equals(event.getType()) && event.getPlaceId() != null) {
                Long count = visits.get(event.getPlaceId());
                visits.put(event.getPlaceId(), count == null ? 1L : count + 1);
            }
        }
        for (Map.Entry<Long, Long> entry : visits.entrySet()) {
            store.putLong("profile.visits." + entry.getKey(), entry.getValue());
        }
    }
}
