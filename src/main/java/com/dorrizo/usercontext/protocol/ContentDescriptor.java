/*
 * Mutable bean for one content item delivered by the user-context API. The getters return the
 * stored objects themselves, so a caller that changes the attributes map changes this descriptor.
 */
package com.dorrizo.usercontext.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * One piece of content as the user-context API delivers it (the twin of faar's protocol
 * descriptor).
 */
public class ContentDescriptor {
    private String uuid;
    private String campaignId;
    private String title;
    private String description;
    /**
     * Boxed, so it stays null when no expiry was set.
     */
    private Long expires;
    /**
     * Starts as an empty map, so getAttributes() returns a non-null map until setAttributes()
     * replaces it.
     */
    private Map<String, String> attributes = new HashMap<String, String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(final String campaignId) {
        this.campaignId = campaignId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public Long getExpires() {
        return expires;
    }

    public void setExpires(final Long expires) {
        this.expires = expires;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Keeps the given map itself, not a copy. Passing null makes getAttributes() return null.
     */
    public void setAttributes(final Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
