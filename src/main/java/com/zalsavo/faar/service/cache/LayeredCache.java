package com.zalsavo.faar.service.cache;

import android.content.Context;

import com.zalsavo.faar.service.cache.privateapi.CacheEntry;

import java.util.Collection;

/**
 * 2 layered cache, using memory cache as first layer, and peristent preference
 * cache as second layer.<br>
 * 
 */
public final class LayeredCache<T> implements Cache2<T> {

    private final Cache2<T> memoryCache;
    private final Cache2<T> diskCache;

    public LayeredCache(Context context, String preferencesName, Class<T> type) {
        this(new MemoryCache2<T>(), new PreferencesCache<T>(context,
                preferencesName, type));
    }

    private LayeredCache(MemoryCache2<T> memoryCache, PreferencesCache<T> diskCache) {
        super();
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
    }

    @Override
    public final synchronized CacheEntry<T> get(String key) {
        CacheEntry<T> entry = memoryCache.get(key);
        if (entry == null) {
            entry = diskCache.get(key);
            if (entry != null) {
                memoryCache.put(key, entry);
            }
        }
        return entry;
    }

    @Override
    public final synchronized void clear() {
        memoryCache.clear();
        diskCache.clear();
    }

    @Override
    public final synchronized void put(String categoryIdentifier,
            CacheEntry<T> cacheEntry) {
        // Only put the entry in memory when the memory cache is already in
        // use; otherwise it is loaded from disk when requested.
        if (memoryCache.size() > 0) {
            memoryCache.put(categoryIdentifier, cacheEntry);
        }
        diskCache.put(categoryIdentifier, cacheEntry);
    }

    @Override
    public final synchronized int size() {
        return diskCache.size();
    }

    @Override
    public final synchronized void remove(String key) {
        memoryCache.remove(key);
        diskCache.remove(key);
    }

    @Override
    public final Collection<CacheEntry<T>> getAll() {
        Collection<CacheEntry<T>> memValues = memoryCache.getAll();
        // If no values are on memory, or memory cache does not hold all entries
        if (memValues == null || memValues.size() != diskCache.size()) {
            Collection<CacheEntry<T>> diskValues = diskCache.getAll();
            if (diskValues != null && diskValues.size() > 0) {
                for (CacheEntry<T> cacheEntry : diskValues) {
                    memoryCache.put(cacheEntry.getKey(), cacheEntry);
                }
            }
            return diskValues;
        }
        return memValues;
    }

}
