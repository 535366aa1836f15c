/*
 * Defines a keyed store of cache entries with lookup, insertion, removal, clearing, counting and a
 * view of every entry.
 */
package com.zalsavo.faar.service.cache;

import com.zalsavo.faar.service.cache.privateapi.CacheEntry;

import java.util.Collection;

/**
 * Cache entries by key.
 */
public interface Cache2<T> {
    CacheEntry<T> get(String key);

    void put(String key, CacheEntry<T> entry);

    void remove(String key);

    void clear();

    int size();

    Collection<CacheEntry<T>> getAll();
}
