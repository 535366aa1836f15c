/*
 * Takes events at private places; PrivatePlaceStore implements it by posting each request and
 * reporting the reply asynchronously.
 */
package com.zalsavo.faar.service.privateplace.remote;

import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.location.PrivatePlaceEventRequest;

/**
 * Takes the events at private places.
 */
public interface PrivatePlaceService {
    void create(PrivatePlaceEventRequest request, ResultCallback callback);
}
