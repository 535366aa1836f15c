/*
 * Mutable bean for one delivery: its trigger type, its time and the ContentDescriptor items
 * delivered.
 */
package com.dorrizo.usercontext.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Content delivered for one trigger, as the context manager publishes it to its listeners.
 */
public class ContentEvent {
    private String type;
    /**
     * Boxed, so it stays null when no time was set.
     */
    private Long time;
    /**
     * Starts empty. getContent() returns this list itself, and setContent() keeps the given list,
     * not a copy.
     */
    private List<ContentDescriptor> content = new ArrayList<ContentDescriptor>();

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(final Long time) {
        this.time = time;
    }

    public List<ContentDescriptor> getContent() {
        return content;
    }

    public void setContent(final List<ContentDescriptor> content) {
        this.content = content;
    }
}
