package com.zalsavo.faar.service.cache.privateapi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Long values kept in the preferences "com.zalsavo.faar.cache.CacheStore", e.g. the last run of
 * each job.
 */
public class CacheStore {
    private final SharedPreferences prefs;

    public CacheStore(Context context) {
        prefs = context.getSharedPreferences("com.zalsavo.faar.cache.CacheStore", Context.MODE_PRIVATE);
    }

    public void put(String key, Long value) {
        prefs.edit().putLong(key, value).commit();
    }

    /** The stored value, or null when there is none. */
    public Long get(String key) {
        return prefs.contains(key) ? Long.valueOf(prefs.getLong(key, 0L)) : null;
    }

    public void putLong(String key, long value) {
        put(key, Long.valueOf(value));
    }

    public Long getLong(String key) {
        return get(key);
    }
}
