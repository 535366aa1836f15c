/*
 * Stores user-context boolean flags in the private "FaarPrefs" preferences, a file that
 * ContextStore also uses.
 */
package com.dorrizo.usercontext.internal.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user-context flags (such as "SUBSCRIPTION"), kept in the "FaarPrefs" preferences.
 */
public class UserContextSettings {
    private static final String PREFS_NAME = "FaarPrefs";

    private final SharedPreferences prefs;

    public UserContextSettings(final Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setBoolean(final String key, final boolean value) {
        // commit() writes before returning. ContextStore.reset() removes only its own keys, so
        // flags set here remain after it.
        prefs.edit().putBoolean(key, value).commit();
    }
}
