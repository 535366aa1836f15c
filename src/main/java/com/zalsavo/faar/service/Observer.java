package com.zalsavo.faar.service;

/**
 * Told about each subject an {@link EventSource} or a service hands out.
 */
public interface Observer<T> {
    void notify(T subject);
}
