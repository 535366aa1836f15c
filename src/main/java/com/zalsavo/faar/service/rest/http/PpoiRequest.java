package com.zalsavo.faar.service.rest.http;

import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.rest.AsyncRestCall;

import org.springframework.http.HttpHeaders;

/**
 * PUTs a body (possibly none) to a user resource on a background thread; success carries no value.
 */
public class PpoiRequest extends AsyncRestCall<Object> {
    private final RequestFactory requestFactory;

    public PpoiRequest(RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    public void send(String url, Object body, ResultCallback callback) {
        executeAsync(url, null, body, Object.class, callback);
    }

    @Override
    protected Object execute(String url, HttpHeaders headers, Object body, Class<Object> responseType) {
        requestFactory.put(url, body);
        return null;
    }
}
