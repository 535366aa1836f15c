package com.zalsavo.faar.service;

/**
 * A part that is switched on and off by its owner: receivers register and unregister themselves,
 * services start and stop. Each method does nothing unless the part needs it.
 */
public interface LocationListener2 {
    default void register() {
    }

    default void unregister() {
    }

    default void start() {
    }

    default void stop() {
    }
}
