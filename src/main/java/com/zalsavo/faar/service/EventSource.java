package com.zalsavo.faar.service;

/**
 * A source of events that observers subscribe to.
 */
public interface EventSource<T> {
    void addEventListener(Observer<T> listener);

    void removeEventListener(Observer<T> listener);
}
