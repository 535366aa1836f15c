/*
 * Supplies the single GET attempt that RetryingCall repeats. Each attempt asks the RequestFactory
 * again with the same URL and response type.
 */
package com.zalsavo.faar.service.rest;

import com.zalsavo.faar.service.rest.http.RequestFactory;

/**
 * A GET, tried up to three times.
 */
public final class GetRetryingCall<T> extends RetryingCall<T> {
    private final RequestFactory delegate;
    private final String url;
    private final Class<T> responseType;

    public GetRetryingCall(RequestFactory delegate, String url, Class<T> responseType, long backoffMillis) {
        // How the wait is applied between attempts is left to RetryingCall.
        super(backoffMillis);
        this.delegate = delegate;
        this.url = url;
        this.responseType = responseType;
    }

    @Override
    protected T doRequest() {
        return delegate.get(url, responseType);
    }
}
