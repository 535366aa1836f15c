package com.zalsavo.faar.protocol.analytics;

/**
 * Client event types, by event family.
 */
public final class EventType {
    private EventType() {
    }

    public enum CONTENT {
        CONTENT_DELIVERED
    }
}
