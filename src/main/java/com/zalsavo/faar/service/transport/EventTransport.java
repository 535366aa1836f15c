package com.zalsavo.faar.service.transport;

import com.zalsavo.faar.service.ResultCallback;

/**
 * Carries client events: send(event) keeps one event (as JSON), send(url, callback) uploads the
 * events kept so far to the URL.
 */
public interface EventTransport {
    void send(String eventJson);

    void send(String url, ResultCallback<String> callback);
}
