package com.zalsavo.faar.service.cache.privateapi;

import android.content.Context;

import com.zalsavo.faar.service.cache.Cache2;
import com.zalsavo.faar.service.cache.LayeredCache;
import com.zalsavo.faar.service.cache.MemoryCache2;
import com.zalsavo.faar.service.common.Defaults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Values by key, in memory or (with a context) also in the named preferences. A value put with an
 * expiry is dropped once that many milliseconds have passed. When more than the maximum number of
 * entries are held, the oldest are dropped, trim-count at a time.
 */
public final class ValueCache<T> {
    private final Cache2<T> cache;
    private int maxEntries = Integer.MAX_VALUE;
    private int trimCount = 1;

    public ValueCache() {
        cache = new MemoryCache2<T>();
    }

    public ValueCache(Context context, String prefsName, Class<T> type) {
        cache = new LayeredCache<T>(context, prefsName, type);
    }

    public synchronized T get(String key) {
        CacheEntry<T> entry = cache.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expired()) {
            cache.remove(key);
            return null;
        }
        return entry.getValue();
    }

    public synchronized void put(String key, T value) {
        put(key, value, Long.MAX_VALUE);
    }

    public synchronized void put(String key, T value, long expireMillis) {
        cache.put(key, new CacheEntry<T>(value, expireMillis, new Defaults()));
        trim();
    }

    private void trim() {
        if (cache.size() > maxEntries) {
            List<CacheEntry<T>> entries = new ArrayList<CacheEntry<T>>(cache.getAll());
            // newest first, so the oldest are at the end
            Collections.sort(entries);
            int remove = Math.max(trimCount, entries.size() - maxEntries);
            for (int i = 0; i < remove && !entries.isEmpty(); i++) {
                cache.remove(entries.remove(entries.size() - 1).getKey());
            }
        }
    }

    public synchronized void remove(String key) {
        cache.remove(key);
    }

    public synchronized void clear() {
        cache.clear();
    }

    /** The values that have not expired. */
    public synchronized Collection<T> getValues() {
        List<T> values = new ArrayList<T>();
        for (CacheEntry<T> entry : cache.getAll()) {
            if (entry != null && !entry.expired()) {
                values.add(entry.getValue());
            }
        }
        return values;
    }

    public synchronized void setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public synchronized void setTrimCount(int trimCount) {
        this.trimCount = trimCount;
    }
}
