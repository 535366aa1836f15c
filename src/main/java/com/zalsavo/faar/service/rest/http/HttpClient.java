/*
 * Adapts a blocking RequestFactory GET to AsyncRestCall, so the caller receives the decoded
 * resource through the callback instead of as a return value.
 */
package com.zalsavo.faar.service.rest.http;

import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.rest.AsyncRestCall;

import org.springframework.http.HttpHeaders;

/**
 * GETs a resource on a background thread and reports it through the callback.
 */
public class HttpClient<T> extends AsyncRestCall<T> {
    private final RequestFactory requestFactory;

    public HttpClient(RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    public void get(String url, Class<T> responseType, ResultCallback<T> callback) {
        executeAsync(url, null, null, responseType, callback);
    }

    @Override
    protected T execute(String url, HttpHeaders headers, Object body, Class<T> responseType) {
        // The headers and body that AsyncRestCall passes in are ignored; the request carries only
        // what RequestFactory.get adds itself.
        return requestFactory.get(url, responseType);
    }
}
