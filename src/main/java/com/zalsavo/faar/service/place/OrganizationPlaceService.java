/*
 * Fetches the organization places from the server and keeps the latest result in a
 * preference-backed cache. getPlaces always reads from that cache, so it serves the last
 * successful fetch even when offline. A successful fetch replaces the cached array, then tells the
 * registered organization place listeners and finally the caller, all with the same list read back
 * from the cache. A failed fetch leaves the cache untouched and only forwards the error.
 */
package com.zalsavo.faar.service.place;

import android.content.Context;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.ConfigStore;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.cache.privateapi.ValueCache;
import com.zalsavo.faar.service.common.ListenerRegistry;
import com.zalsavo.faar.service.location.power.LocationRunGate;
import com.zalsavo.faar.service.organization.OrganizationPlaceListener;
import com.zalsavo.faar.service.rest.http.HttpClient;
import com.zalsavo.faar.service.rest.http.RequestFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The organization places of the server (GET "places"), kept in the preferences
 * "com.zalsavo.faar.cache.OrganizationPlace". Each fetch tells the organization place listeners
 * (held weakly) the new places.
 */
public final class OrganizationPlaceService extends ListenerRegistry<PlaceListener> implements PlaceService {
    /**
     * The single cache key under which the whole places array is stored.
     */
    private static final String KEY = "PLACES";

    private final ConfigStore urls;
    private final HttpClient<OrganizationPlace[]> httpClient;
    private final ValueCache<OrganizationPlace[]> places;
    private final List<LocationRunGate> gates = new ArrayList<LocationRunGate>();

    public OrganizationPlaceService(Context context, ConfigStore urls, RequestFactory requestFactory) {
        this.urls = urls;
        this.httpClient = new HttpClient<OrganizationPlace[]>(requestFactory);
        this.places = new ValueCache<OrganizationPlace[]>(context, "com.zalsavo.faar.cache.OrganizationPlace",
                OrganizationPlace[].class);
    }

    @Override
    public List<OrganizationPlace> getPlaces() {
        OrganizationPlace[] stored = places.get(KEY);
        // Returns a new mutable list on each call, empty when nothing has been stored yet, so
        // callers may change it without touching the cache.
        return stored == null ? new ArrayList<OrganizationPlace>() : new ArrayList<OrganizationPlace>(Arrays.asList(stored));
    }

    @Override
    public void fetchPlaces(final ResultCallback<List<OrganizationPlace>> placeCallback) {
        httpClient.get(urls.getUrl("places"), OrganizationPlace[].class, new ResultCallback<OrganizationPlace[]>() {
            @Override
            public void success(OrganizationPlace[] result) {
                // A null body is stored as an empty array, so the earlier places are replaced
                // rather than kept.
                places.put(KEY, result == null ? new OrganizationPlace[0] : result);
                // Read back from the cache so that listeners and the caller see exactly what
                // getPlaces will return.
                List<OrganizationPlace> current = getPlaces();
                Iterator<PlaceListener> it = iterator();
                while (it.hasNext()) {
                    PlaceListener listener = it.next();
                    // Only listeners of the organization kind are told; other place listeners are
                    // passed over.
                    if (listener instanceof OrganizationPlaceListener) {
                        ((OrganizationPlaceListener) listener).notifyOrganizationPlaceChange(current);
                    }
                }
                placeCallback.success(current);
            }

            @Override
            public void failure(int errorCode, String message) {
                // The cache is not cleared on failure, so getPlaces keeps serving the previous
                // result.
                placeCallback.failure(errorCode, message);
            }
        });
    }

    /** Keeps the gates that decide whether places are watched. */
    @Override
    public synchronized void addLocationListener(LocationRunGate listener) {
        gates.add(listener);
    }
}
