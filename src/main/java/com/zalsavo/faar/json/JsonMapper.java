/*
 * Thin wrapper over a Jackson ObjectMapper that takes the target type first and turns
 * serialisation failures into JsonWriteException.
 */
package com.zalsavo.faar.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Reads and writes the protocol objects as JSON.
 */
public class JsonMapper {
    private final ObjectMapper mapper;

    public JsonMapper(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    public <T> T readValue(Class<T> type, String json) throws IOException {
        return mapper.readValue(json, type);
    }

    /**
     * For generic types such as lists, which a Class cannot describe.
     */
    public <T> T readValue(JavaType type, String json) throws IOException {
        return mapper.readValue(json, type);
    }

    public String writeValueAsString(Object value) throws JsonWriteException {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            // The message includes the value's toString.
            throw new JsonWriteException("Unable to write " + value, e);
        }
    }

    /**
     * Returns the same mapper, so configuring it changes how this wrapper reads and writes.
     */
    public ObjectMapper getObjectMapper() {
        return mapper;
    }
}
