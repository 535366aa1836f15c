/*
 * Persists cache entries as strings in a private SharedPreferences file, one preference per key,
 * and converts them with a CacheEntrySerializer built for the entry type. Each read opens the file
 * by name through preferences(). Each write uses a fresh editor and commits it before returning,
 * so this object holds only the context, the file name and the serializer. LayeredCache uses it as
 * its disk layer.
 */
package com.zalsavo.faar.service.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zalsavo.faar.service.cache.privateapi.CacheEntry;
import com.zalsavo.faar.service.cache.privateapi.CacheEntrySerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Persistent cache using device preferences as storage<br>
 * 
 */
public final class PreferencesCache<T> implements Cache2<T> {

    private Context         context;
    private String          prefsName;
    private CacheEntrySerializer<T> serializer;

    public PreferencesCache() {
        super();
    }

    public <X> PreferencesCache(Context context, String prefsName,
            Class<T> type) {
        super();
        this.context = context;
        this.prefsName = prefsName;
        serializer = new CacheEntrySerializer<T>(type);
    }

    /**
     * A missing preference arrives here as null and yields null, which is how get reports an
     * absent key.
     */
    private CacheEntry<T> parseEntry(String stringEntry) {
        if (stringEntry != null) {
            return serializer.deserialize(stringEntry);
        }
        return null;
    }

    private Editor editor() {
        return preferences().edit();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    @Override
    public final CacheEntry<T> get(String key) {
        String stringEntry = preferences().getString(key, null);
        return parseEntry(stringEntry);
    }

    @Override
    public final void clear() {
        Editor editor = editor();
        // Removes every key in this preferences file, not only keys written through put.
        editor.clear();
        editor.commit();
    }

    @Override
    public final void put(String key, CacheEntry<T> entry) {
        // Writing the key into the entry before serializing lets getAll return entries that carry
        // their own key, which LayeredCache.getAll needs to refill its memory layer.
        entry.setKey(key);
        String stringEntry = serializer.serialize(entry);
        Editor editor = editor();
        editor.putString(key, stringEntry);
        editor.commit();
    }

    @Override
    public final int size() {
        // Counts every preference in the file, whoever wrote it.
        Map<String, ?> all = preferences().getAll();
        return (all != null && all.values() != null) ? all.values().size() : 0;
    }

    @Override
    public final void remove(String key) {
        Editor editor = editor();
        editor.remove(key);
        editor.commit();
    }

    @Override
    public final Collection<CacheEntry<T>> getAll() {
        Map<String, ?> all = preferences().getAll();
        Collection<CacheEntry<T>> ret = new ArrayList<CacheEntry<T>>();
        for (String stringEntry : (Collection<String>) all.values()) {
            ret.add(parseEntry(stringEntry));
        }
        return ret;
    }

}
