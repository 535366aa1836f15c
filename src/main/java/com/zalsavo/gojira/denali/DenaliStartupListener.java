package com.zalsavo.gojira.denali;

/**
 * Told once the wrapper's Denali service is available.
 */
public interface DenaliStartupListener {
    void startupComplete(DenaliServiceWrapper wrapper);
}
