package com.zalsavo.faar.service.cache.privateapi;

import android.content.Context;

import com.zalsavo.faar.plugins.PluginException;

import java.util.Collection;

/**
 * A cache without expiration configuration
 * 
 */
public abstract class AbstractCache<T> {

    private final ValueCache<T> cache;

    public AbstractCache() {
        cache = new ValueCache<T>();
    }

    public AbstractCache(Context context, String prefName, Class<T> type) {
        cache = new ValueCache<T>(context, prefName, type);
    }

    /**
     * Retrieves an object from the cache
     * 
     * @param key
     *            the object to retrieve
     * @return a value or null, if no such value exists
     */
    public final T get(Object key) {
        T ret = null;
        if (key != null) {
            final String validKey = toKey(key);
            ret = cache.get(validKey);
        }
        return ret;
    }

    public Collection<T> getValues() {
        return cache.getValues();
    }

    public final void remove(Object key) {
        if (key != null) {
            final String validKey = toKey(key);
            cache.remove(validKey);
        }
    }

    /**
     * Creates the cache key for the given object.
     */
    protected String toKey(Object key) {
        if (key == null) {
            throw new PluginException();
        }
        return key.toString();
    }

    public final void clear() {
        cache.clear();
    }

    protected final ValueCache<T> getCache() {
        return cache;
    }

}
