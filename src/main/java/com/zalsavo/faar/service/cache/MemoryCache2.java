/*
 * Keeps cache entries in an insertion-ordered map, and every method locks the instance, so each
 * operation runs as one step relative to the others.
 */
package com.zalsavo.faar.service.cache;

import com.zalsavo.faar.service.cache.privateapi.CacheEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache entries held in memory.
 */
public final class MemoryCache2<T> implements Cache2<T> {
    private final Map<String, CacheEntry<T>> entries = new LinkedHashMap<String, CacheEntry<T>>();

    @Override
    public synchronized CacheEntry<T> get(String key) {
        return entries.get(key);
    }

    @Override
    public synchronized void put(String key, CacheEntry<T> entry) {
        // Writes the key into the entry so code that only holds the entry, such as ValueCache
        // trimming, can find the key to remove.
        entry.setKey(key);
        entries.put(key, entry);
    }

    @Override
    public synchronized void remove(String key) {
        entries.remove(key);
    }

    @Override
    public synchronized void clear() {
        entries.clear();
    }

    @Override
    public synchronized int size() {
        return entries.size();
    }

    @Override
    public synchronized Collection<CacheEntry<T>> getAll() {
        // Returns a copy, so callers can iterate after the lock is released while other threads
        // change the map.
        return new ArrayList<CacheEntry<T>>(entries.values());
    }
}
