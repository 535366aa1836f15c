/*
 * One analytics record sent by the client: type, user id and timestamp are strings, the time zone
 * offset is a nullable Integer, the position is two strings and extra data is a string-to-string
 * map.
 */
package com.zalsavo.faar.protocol.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event of the client: its type, user, timestamp (milliseconds, as text), time zone
 * offset, position and attributes.
 */
public class ClientEvent {
    private String type;
    private String userId;
    /**
     * Milliseconds as decimal text, e.g. "1500" for one and a half seconds past the epoch; nothing
     * here parses or checks it.
     */
    private String timestamp;
    /**
     * Nullable, unlike a primitive, so an event may carry no offset at all.
     */
    private Integer timeZoneOffset;
    private String latitude;
    private String longitude;
    /**
     * A HashMap, so attributes keep no order; setAttributes stores the caller's own map rather
     * than a copy.
     */
    private Map<String, String> attributes = new HashMap<String, String>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setTimeZoneOffset(Integer timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
