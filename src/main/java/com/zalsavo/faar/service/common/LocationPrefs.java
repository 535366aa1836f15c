/*
 * Stores two boolean switches, location monitoring and profile generation, in the app's shared
 * preferences and reads them back with built-in defaults. Without a Context there is no preference
 * store: reads fall back to the constructor flag and writes cannot be made.
 */
package com.zalsavo.faar.service.common;

import android.content.Context;
import android.content.SharedPreferences;

public final class LocationPrefs {

    private final SharedPreferences prefs;
    private final boolean defaultState;

    public LocationPrefs(Context context, boolean monitorInitiallyOff) {
        this.defaultState = monitorInitiallyOff;

        if (context != null) {
            this.prefs = context.getSharedPreferences("FaarPrefs", Context.MODE_WORLD_READABLE);
        } else {
            this.prefs = null;
        }

    }

    /**
     * Writes one flag and commits it synchronously, ignoring the boolean that commit returns.
     * Needs prefs to be non-null, which means a non-null Context at construction.
     */
    private void putFlag(String keyName, boolean flag) {
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putBoolean(keyName, flag);
        editPrefs.commit();
    }

    /**
     * The stored value means the monitor is off, so enabling writes false and disabling writes
     * true.
     */
    private static final String LM_KEY = "locationMonitorOff";
    private static final boolean LOCATION_MONITOR_OFF = true;
    private static final boolean LOCATION_MONITOR_ON = false;

    public final void enableLocationMonitor() {
        putFlag(LM_KEY, LOCATION_MONITOR_ON);
    }

    public final void disableLocationMonitor() {
        putFlag(LM_KEY, LOCATION_MONITOR_OFF);
    }

    public final boolean isLocationMonitorOff() {
        if (prefs != null) {
            // With a store but no saved key, monitoring reads as off.
            return prefs.getBoolean(LM_KEY, LOCATION_MONITOR_OFF);
        } else {
            return defaultState;
        }
    }

    private static final String PG_KEY = "profileGenerationEnabled";
    private static final boolean PROFILE_GENERATION_ENABLED = true;
    private static final boolean PROFILE_GENERATION_DISABLED = false;

    public final void enableProfileGeneration() {
        putFlag(PG_KEY, PROFILE_GENERATION_ENABLED);
    }

    public final void disableProfileGeneration() {
        putFlag(PG_KEY, PROFILE_GENERATION_DISABLED);

    }

    public final boolean isProfileGenerationEnabled() {
        if (prefs != null) {
            // With a store but no saved key, profile generation reads as enabled.
            return prefs.getBoolean(PG_KEY, PROFILE_GENERATION_ENABLED);
        } else {
            // The same constructor flag is the fallback for both switches.
            return defaultState;
        }
    }
}
