package com.zalsavo.faar.service.privacy;

import com.zalsavo.faar.service.common.LocationPrefs;

/**
 * Profiling is allowed while profile generation is enabled in the location preferences.
 */
public class ProfilePermissions implements ProfilePermissionSource {
    private final LocationPrefs prefs;

    public ProfilePermissions(LocationPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public boolean isProfilingAllowed() {
        return prefs.isProfileGenerationEnabled();
    }
}
