package com.fenrirel.util;

/**
 * Told once the given object has finished starting.
 */
public interface StartupListener<T> {
    void startupComplete(T object);
}
