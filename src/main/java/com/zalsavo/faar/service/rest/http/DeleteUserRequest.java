/*
 * Adapts RequestFactory.delete to AsyncRestCall, so deleting the user runs off the calling thread
 * and ends in the callback.
 */
package com.zalsavo.faar.service.rest.http;

import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.rest.AsyncRestCall;

import org.springframework.http.HttpHeaders;

/**
 * DELETEs the user resource on a background thread; success carries no value.
 */
public class DeleteUserRequest extends AsyncRestCall<Object> {
    private final RequestFactory requestFactory;

    public DeleteUserRequest(RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    public void send(String url, ResultCallback callback) {
        executeAsync(url, null, null, Object.class, callback);
    }

    @Override
    protected Object execute(String url, HttpHeaders headers, Object body, Class<Object> responseType) {
        // The headers, body and responseType passed in are ignored; only the URL is used. The null
        // returned here is what a successful call hands on.
        requestFactory.delete(url);
        return null;
    }
}
