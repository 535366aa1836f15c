/*
 * Turns a POST into an asynchronous call. Each send creates a new PostCall, which hands the URL,
 * body and response type to AsyncRestCall; its execute calls RequestFactory.post, and the parsed
 * reply goes to the callback. No state is kept between sends, so one sender can serve many
 * requests.
 */
package com.zalsavo.faar.service.rest.http;

import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.rest.AsyncRestCall;

import org.springframework.http.HttpHeaders;

/**
 * POSTs a body on a background thread and reports the parsed response through the callback.
 */
public class RequestSender<B> {
    private final RequestFactory requestFactory;

    public RequestSender(RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    public <R> void send(String url, B body, Class<R> responseType, ResultCallback<R> callback) {
        new PostCall<R>(requestFactory).start(url, body, responseType, callback);
    }

    /**
     * Static, so it holds no reference to the sender. The body type B is checked only in send;
     * here the body is plain Object.
     */
    private static final class PostCall<R> extends AsyncRestCall<R> {
        private final RequestFactory requestFactory;

        PostCall(RequestFactory requestFactory) {
            this.requestFactory = requestFactory;
        }

        void start(String url, Object body, Class<R> responseType, ResultCallback<R> callback) {
            executeAsync(url, null, body, responseType, callback);
        }

        @Override
        protected R execute(String url, HttpHeaders headers, Object body, Class<R> responseType) {
            return requestFactory.post(url, body, responseType);
        }
    }
}
