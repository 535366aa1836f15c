/*
 * Converts cache entries to and from JSON text with a mapper from ProtocolMapperFactory. A
 * parametric type built once in the constructor lets each read restore the entry's value as the
 * given class. Any exception while writing or reading is logged and turned into a null result
 * instead of being thrown.
 */
package com.zalsavo.faar.service.cache.privateapi;

import com.fasterxml.jackson.databind.JavaType;
import com.zalsavo.faar.json.JsonMapper;
import com.zalsavo.faar.json.ProtocolMapperFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes cache entries of one value type as JSON and reads them back; an entry that can't be
 * written or read becomes null.
 */
public final class CacheEntrySerializer<T> {
    private static final Logger LOG = LoggerFactory.getLogger(CacheEntrySerializer.class);

    private final JsonMapper mapper = ProtocolMapperFactory.create();
    private final JavaType entryType;

    public CacheEntrySerializer(Class<T> type) {
        // Builds the type CacheEntry<type> so the mapper knows the generic value class, which
        // erasure would otherwise hide.
        entryType = mapper.getObjectMapper().getTypeFactory().constructParametricType(CacheEntry.class, type);
    }

    public String serialize(CacheEntry<T> entry) {
        try {
            return mapper.writeValueAsString(entry);
        } catch (Exception e) {
            LOG.error("Unable to write cache entry " + entry.getKey(), e);
            return null;
        }
    }

    public CacheEntry<T> deserialize(String json) {
        try {
            return mapper.readValue(entryType, json);
        } catch (Exception e) {
            LOG.error("Unable to read cache entry", e);
            return null;
        }
    }
}
