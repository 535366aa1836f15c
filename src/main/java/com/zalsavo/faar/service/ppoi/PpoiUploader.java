/*
 * Builds the personal points of interest from the private places that the repository holds when
 * refresh is called. It sends them through PpoiRequest, and the result of the PUT reaches the
 * caller's callback.
 */
package com.zalsavo.faar.service.ppoi;

import com.zalsavo.faar.service.ConfigStore;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.privateplace.PrivatePlaceRepository;
import com.zalsavo.faar.service.rest.http.PpoiRequest;
import com.zalsavo.faar.service.rest.http.RequestFactory;

/**
 * Uploads the user's private places as personal points of interest to the user's "ppoi" resource.
 */
public class PpoiUploader implements PpoiRefresher {
    private final RequestFactory requestFactory;
    private final ConfigStore urls;
    private final PrivatePlaceRepository places;

    public PpoiUploader(RequestFactory requestFactory, ConfigStore urls, PrivatePlaceRepository places) {
        this.requestFactory = requestFactory;
        this.urls = urls;
        this.places = places;
    }

    @Override
    public void refresh(ResultCallback callback) {
        // The list is read again on each call, so the upload matches the repository at that
        // moment. An empty list is still sent as the body.
        new PpoiRequest(requestFactory).send(urls.tokenFor("ppoi"), places.getPrivatePlaces(), callback);
    }
}
