/*
 * A Spring response error handler: error detection is left to the delegate, while handling logs
 * the status with the last location fix and throws.
 */
package com.zalsavo.faar.service;

import com.zalsavo.faar.service.errors.HttpStatusException;
import com.zalsavo.faar.service.location.LocationFix;
import com.zalsavo.faar.service.location.provider.LocationProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

import java.io.IOException;

/**
 * Lets the given handler decide which responses are errors, and turns each error into an
 * {@link HttpStatusException} with its status, logged with the last known location.
 */
public class LocationAwareErrorHandler implements ResponseErrorHandler {
    private static final Logger LOG = LoggerFactory.getLogger(LocationAwareErrorHandler.class);

    private final ResponseErrorHandler delegate;
    private final LocationProvider locationProvider;

    public LocationAwareErrorHandler(ResponseErrorHandler delegate, LocationProvider locationProvider) {
        this.delegate = delegate;
        this.locationProvider = locationProvider;
    }

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        // Only the delegate's decision is used here; the delegate's own handleError is never
        // called.
        return delegate.hasError(response);
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        // The raw status is an int, so codes that Spring's status enum does not know still come
        // through.
        int status = response.getRawStatusCode();
        // For status 404 with text "Not Found" the message is "404 Not Found".
        String message = status + " " + response.getStatusText();
        LocationFix fix = locationProvider.getLastFix();
        // The provider may have no fix yet; then the position is left out of the log line.
        if (fix != null) {
            LOG.error("Request failed: {} at {},{}", message, fix.getLatitude(), fix.getLongitude());
        } else {
            LOG.error("Request failed: {}", message);
        }
        // Thrown on every path, so handleError never returns normally and the caller of the REST
        // request sees HttpStatusException.
        throw new HttpStatusException(status, message);
    }
}
