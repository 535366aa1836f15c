package calvizo.core.cache;

/**
 * Key/value cache whose entries expire after a given age.
 */
public interface Cache<T> {

    /**
     * @return the value stored under key, or null when there is none or it has expired.
     */
    T get(String key);

    /**
     * Stores value under key for maxAge milliseconds.
     */
    void set(String key, T value, long maxAge);
}
