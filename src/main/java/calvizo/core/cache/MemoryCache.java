package calvizo.core.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache; an expired entry is dropped when it is next read.
 */
public class MemoryCache<T> implements Cache<T> {

    private static final class Entry<T> {
        final T mValue;
        final long mExpiresAt;

        Entry(T value, long expiresAt) {
            mValue = value;
            mExpiresAt = expiresAt;
        }
    }

    private final Map<String, Entry<T>> mEntries = new HashMap<String, Entry<T>>();

    public MemoryCache() {
    }

    @Override
    public synchronized T get(String key) {
        Entry<T> entry = mEntries.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() >= entry.mExpiresAt) {
            mEntries.remove(key);
            return null;
        }
        return entry.mValue;
    }

    @Override
    public synchronized void set(String key, T value, long maxAge) {
        mEntries.put(key, new Entry<T>(value, System.currentTimeMillis() + maxAge));
    }
}
