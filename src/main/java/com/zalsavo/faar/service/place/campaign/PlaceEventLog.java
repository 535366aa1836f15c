/*
 * Keeps organization place events in a preference-backed cache limited to 100 entries and notifies
 * observers on each new one. create builds the stored event from the request, saves it under a
 * unique key, notifies observers and then reports success with the same request. getEvents returns
 * them sorted by time, and userDeleted clears them.
 */
package com.zalsavo.faar.service.place.campaign;

import android.content.Context;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.service.EventDispatcher;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.cache.privateapi.ValueCache;
import com.zalsavo.faar.service.location.OrganizationPlaceEventRequest;
import com.zalsavo.faar.service.organization.remote.event.OrganizationPlaceEventSink;
import com.zalsavo.faar.service.place.campaign.api.CampaignService;
import com.zalsavo.faar.service.user.UserDeletionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Records the events at organization places (the latest 100, in the preferences
 * "com.zalsavo.faar.cache.OrganizationPlaceEvent") and tells its observers about each new one,
 * e.g. the content service, which fetches the place's content.
 */
public class PlaceEventLog extends EventDispatcher<OrganizationPlaceEvent>
        implements OrganizationPlaceEventSink, CampaignService, UserDeletionListener {
    private final ValueCache<OrganizationPlaceEvent> events;
    /**
     * Guarded by the object's lock; it makes keys unique within this instance.
     */
    private long sequence;

    public PlaceEventLog(Context context) {
        events = new ValueCache<OrganizationPlaceEvent>(context, "com.zalsavo.faar.cache.OrganizationPlaceEvent",
                OrganizationPlaceEvent.class);
        events.setMaxEntries(100);
        events.setTrimCount(10);
    }

    @Override
    public void create(OrganizationPlaceEventRequest request, ResultCallback callback) {
        OrganizationPlaceEvent event = new OrganizationPlaceEvent();
        event.setOrganizationId(request.getOrganizationId());
        event.setPlaceId(request.getPlace().getId());
        event.setTime(request.getTime());
        // The type is stored as its enum constant name.
        event.setType(request.getType().name());
        synchronized (this) {
            // For example, time 5000, sequence 3 and place 42 give the key "5000-3-42"; the
            // sequence keeps two events with the same time and place from overwriting each other.
            events.put(request.getTime() + "-" + (sequence++) + "-" + request.getPlace().getId(), event);
        }
        // Observers run after the event is stored and outside the lock.
        notifyObservers(event);
        // Always reports success, with the request itself as the result.
        callback.success(request);
    }

    /** The recorded events, oldest first. */
    @Override
    public synchronized List<OrganizationPlaceEvent> getEvents() {
        List<OrganizationPlaceEvent> list = new ArrayList<OrganizationPlaceEvent>(events.getValues());
        Collections.sort(list, new Comparator<OrganizationPlaceEvent>() {
            @Override
            public int compare(OrganizationPlaceEvent lhs, OrganizationPlaceEvent rhs) {
                // Events without a time sort as time 0, ahead of all timed ones; equal times keep
                // the order the cache returned them in.
                return Long.compare(lhs.getTime() == null ? 0 : lhs.getTime(), rhs.getTime() == null ? 0 : rhs.getTime());
            }
        });
        return list;
    }

    @Override
    public synchronized void userDeleted() {
        // Removes every stored event; the key sequence keeps counting.
        events.clear();
    }
}
