/*
 * Implements RequestFactory by wrapping get and post in retrying calls against a delegate factory
 * with a 30 second timeout value; the other operations throw UnsupportedOperationException.
 */
package com.zalsavo.faar.service.rest;

import com.zalsavo.faar.service.rest.http.RequestFactory;

import org.springframework.http.HttpHeaders;

public final class TimedRestClient
        implements RequestFactory {
    private RequestFactory delegate;
    private long timeoutMillis;

    /**
     * Leaves the delegate unset and the timeout at zero.
     */
    public TimedRestClient() {
    }

    public TimedRestClient(RequestFactory delegate) {
        this(delegate, (byte) 0);
    }

    /**
     * The byte argument is ignored; this constructor only stores the delegate and fixes the
     * timeout at 30000 ms.
     */
    private TimedRestClient(RequestFactory delegate, byte b) {
        this.delegate = delegate;
        this.timeoutMillis = 30000L;
    }

    @Override
    public final <T> T get(String url, Class<T> responseType) {
        // Each call builds a new retrying call, so retry state is never shared between requests.
        return new GetRetryingCall<T>(delegate, url, responseType, timeoutMillis).executeWithRetry();
    }

    @Override
    public final <T> T getWithHeaders(String url, Class<T> responseType, HttpHeaders headers) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final <T> T post(final String url, final Object body, Class<T> responseType) {
        return new PostRetryingCall<T>(delegate, url, responseType, body, timeoutMillis).executeWithRetry();
    }

    @Override
    public final void delete(String url) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void put(String url, Object body) {
        throw new UnsupportedOperationException();
    }


}
