package com.zalsavo.faar.service.profiling;

/**
 * Builds the user's profile from what was recorded.
 */
public interface ProfilingStore {
    void generateProfiles();
}
