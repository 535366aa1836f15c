/*
 * Keeps named string values in insertion order; equality and hash come from the map alone.
 */
package com.zalsavo.faar.protocol.content;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values attached to a content descriptor, e.g. the push action tag under "XD".
 */
public class ContentAttributes {
    /**
     * LinkedHashMap keeps first-insertion order; adding an existing name replaces its value but
     * keeps its place.
     */
    private Map<String, String> attributes = new LinkedHashMap<String, String>();

    public void add(String name, String value) {
        attributes.put(name, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    @Override
    public boolean equals(Object obj) {
        // Map.equals ignores order, so {a=1, b=2} equals {b=2, a=1}; a null map makes this and
        // hashCode throw.
        return obj instanceof ContentAttributes && attributes.equals(((ContentAttributes) obj).attributes);
    }

    @Override
    public int hashCode() {
        return attributes.hashCode();
    }
}
