/*
 * Keeps the private places as one array in a ValueCache and reads them back as a list. Events at
 * those places go straight to the server through RequestSender. The two sides share no state:
 * reading never touches the network, and create never changes the cache.
 */
package com.zalsavo.faar.service.privateplace;

import android.content.Context;

import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.protocol.PrivatePlaceEvent;
import com.zalsavo.faar.service.ConfigStore;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.cache.privateapi.ValueCache;
import com.zalsavo.faar.service.location.PrivatePlaceEventRequest;
import com.zalsavo.faar.service.privateplace.remote.PrivatePlaceService;
import com.zalsavo.faar.service.rest.http.RequestFactory;
import com.zalsavo.faar.service.rest.http.RequestSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's private places, kept in the preferences "com.zalsavo.faar.cache.PrivatePlace"; the
 * events at them are POSTed to "privateplaces/events".
 */
public class PrivatePlaceStore implements PrivatePlaceRepository, PrivatePlaceService {
    /**
     * The single cache entry that holds the whole array of places.
     */
    private static final String KEY = "PLACES";

    private final ValueCache<PrivatePlace[]> places;
    private final RequestFactory requestFactory;
    private final ConfigStore urls;

    public PrivatePlaceStore(Context context, RequestFactory requestFactory, ConfigStore urls) {
        this.places = new ValueCache<PrivatePlace[]>(context, "com.zalsavo.faar.cache.PrivatePlace", PrivatePlace[].class);
        this.requestFactory = requestFactory;
        this.urls = urls;
    }

    @Override
    public List<PrivatePlace> getPrivatePlaces() {
        PrivatePlace[] stored = places.get(KEY);
        // A new ArrayList is made on each call, so callers may change it freely. When nothing is
        // stored, the result is an empty list rather than null.
        return stored == null ? new ArrayList<PrivatePlace>() : new ArrayList<PrivatePlace>(Arrays.asList(stored));
    }

    @Override
    public void create(PrivatePlaceEventRequest request, ResultCallback callback) {
        // Posted on a background thread; the server's reply is parsed as a PrivatePlaceEvent and
        // handed to the callback.
        new RequestSender<PrivatePlaceEventRequest>(requestFactory).send(urls.getUrl("privateplaces", "events"),
                request, PrivatePlaceEvent.class, callback);
    }
}
