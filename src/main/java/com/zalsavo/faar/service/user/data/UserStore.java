/*
 * Persists a single User as JSON under one preference key and reads it back through JsonService.
 */
package com.zalsavo.faar.service.user.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.common.JsonService;

/**
 * The registered user, kept as JSON in the preferences "com.zalsavo.faar.user".
 */
public class UserStore {
    private static final String USER_KEY = "USER";

    private final SharedPreferences prefs;
    private final JsonService json;

    public UserStore(Context context, JsonService json) {
        this.prefs = context.getSharedPreferences("com.zalsavo.faar.user", Context.MODE_PRIVATE);
        this.json = json;
    }

    /** The user, or null when none is registered. */
    public User getUser() {
        String stored = prefs.getString(USER_KEY, null);
        // A missing entry returns null without calling JsonService.
        return stored == null ? null : json.readValue(stored, User.class);
    }

    public void saveUser(User user) {
        try {
            // commit writes before returning. Any exception, including one from JSON conversion,
            // is rethrown as IllegalStateException with the cause kept.
            prefs.edit().putString(USER_KEY, json.toJson(user)).commit();
        } catch (Exception e) {
            throw new IllegalStateException("Unable to store the user", e);
        }
    }

    public void clear() {
        // Only the user entry is removed; getUser then returns null.
        prefs.edit().remove(USER_KEY).commit();
    }
}
