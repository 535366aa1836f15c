/*
 * Holds a cached value with its key, the time it entered the cache and a lifetime in milliseconds,
 * and derives expiry and ordering from that time. The value constructor stamps the current time.
 * The no-argument constructor leaves the time null, so setEstablishedInCacheTime must run before
 * expired, compareTo or getEstablishedInCacheTime unboxes it.
 */
package com.zalsavo.faar.service.cache.privateapi;

import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.common.ServiceConfig;

public class CacheEntry<T> implements Comparable<CacheEntry<T>> {
    private String key;
    private T                value;
    private Long             establishedInCacheTime;

    private long             expireTimeInMilliseconds;
    private final Defaults timeProvider;

    public CacheEntry() {
        timeProvider = new Defaults();
    }

    public CacheEntry(T value, long expireTimeInMilliseconds,
            Defaults timeProvider) {
        super();
        ServiceConfig.requireNonNull(value, "value");
        ServiceConfig.requireNonNull(timeProvider, "timeProvider");
        this.value = value;
        this.expireTimeInMilliseconds = expireTimeInMilliseconds;
        this.timeProvider = timeProvider;
        establishedInCacheTime = Long.valueOf(System.currentTimeMillis());
    }

    @Override
    public int compareTo(CacheEntry<T> another) {
        // Compares the other entry's time to this one's, so newer entries sort first: this entry
        // at 100 and another at 200 gives 1, which places this entry after.
        return another.establishedInCacheTime.compareTo(establishedInCacheTime);
    }

    public boolean expired() {
        // An entry expires only once the lifetime is strictly exceeded: established at 1000 with
        // 500 ms, it is still valid at 1500 and expired at 1501.
        return System.currentTimeMillis()
                - establishedInCacheTime.longValue() > expireTimeInMilliseconds;
    }

    public long getEstablishedInCacheTime() {
        return establishedInCacheTime;
    }

    public long getExpireTimeInMilliseconds() {
        return expireTimeInMilliseconds;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public void setEstablishedInCacheTime(long establishedInCacheTime) {
        this.establishedInCacheTime = establishedInCacheTime;
    }

    public void setExpireTimeInMilliseconds(long expireTimeInMilliseconds) {
        this.expireTimeInMilliseconds = expireTimeInMilliseconds;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(T value) {
        this.value = value;
    }

}
