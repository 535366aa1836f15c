/*
 * Supplies the single POST attempt that RetryingCall repeats. Every attempt sends the same body
 * reference to the same URL, so the body object must not change while retries can still happen.
 */
package com.zalsavo.faar.service.rest;

import com.zalsavo.faar.service.rest.http.RequestFactory;

/**
 * A POST, tried up to three times.
 */
public final class PostRetryingCall<T> extends RetryingCall<T> {
    private final RequestFactory delegate;
    private final String url;
    private final Class<T> responseType;
    private final Object body;

    public PostRetryingCall(RequestFactory delegate, String url, Class<T> responseType, Object body,
            long backoffMillis) {
        // backoffMillis is passed to RetryingCall, which decides how it is used between attempts.
        super(backoffMillis);
        this.delegate = delegate;
        this.url = url;
        this.responseType = responseType;
        this.body = body;
    }

    @Override
    protected T doRequest() {
        return delegate.post(url, body, responseType);
    }
}
