/*
 * Caches the user's applications as one array under a single ValueCache key and converts between
 * that array and lists.
 */
package com.zalsavo.faar.service.user.application;

import android.content.Context;

import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.cache.privateapi.ValueCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's applications as last loaded, kept in the preferences
 * "com.zalsavo.faar.cache.UserApplication"; the first one is the current application.
 */
public class UserApplicationStore {
    private static final String KEY = "APPLICATIONS";

    private final ValueCache<UserApplication[]> cache;

    public UserApplicationStore(Context context) {
        cache = new ValueCache<UserApplication[]>(context, "com.zalsavo.faar.cache.UserApplication",
                UserApplication[].class);
    }

    public List<UserApplication> getApplications() {
        UserApplication[] stored = cache.get(KEY);
        // When nothing is stored, the result is a new empty list. Otherwise it is a fixed-size
        // Arrays.asList view, so adding or removing throws UnsupportedOperationException.
        return stored == null ? new ArrayList<UserApplication>() : Arrays.asList(stored);
    }

    public void setApplications(List<UserApplication> applications) {
        // The whole list replaces what was stored and keeps its order; a null list throws
        // NullPointerException.
        cache.put(KEY, applications.toArray(new UserApplication[0]));
    }

    public void clear() {
        cache.clear();
    }
}
