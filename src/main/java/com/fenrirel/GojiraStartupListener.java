package com.fenrirel;

/**
 * Told once the Gojira facade is connected to the context service.
 */
public interface GojiraStartupListener {
    void startupComplete(Gojira gojira);
}
