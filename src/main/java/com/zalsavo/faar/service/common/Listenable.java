package com.zalsavo.faar.service.common;

/**
 * Interface for a sub-system that accepts listeners.
 *
 * @param <T> generic interface for listener.
 */
public interface Listenable<T> {

    /**
     * ListenerRegistry ignores null and keeps only a weak reference.
     */
    void addListener(T listener);
}
