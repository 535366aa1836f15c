package com.zalsavo.faar.protocol.analytics;

/**
 * Attribute names of client events, by event family.
 */
public final class AttributeType {
    private AttributeType() {
    }

    public enum CONTENT {
        CONTENT_ID,
        TRIGGER_TYPE,
        TRIGGER_ID
    }

    public enum USER_CONTEXT {
        ORGANIZATION_ID,
        IDENTIFIER
    }
}
