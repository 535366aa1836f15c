/*
 * Describes one content item by uuid, campaign, texts, expiry and attributes, with value equality
 * over all six fields, so separately built descriptors with the same data compare equal and
 * collapse to one entry in a set.
 */
package com.zalsavo.faar.protocol.content;

import java.util.Objects;

/**
 * One piece of content of a campaign as the server describes it. {@code expires} is how long (in
 * milliseconds) it may be kept.
 */
public class ContentDescriptor {
    private String uuid;
    private String campaignId;
    private String title;
    private String description;
    /**
     * Nullable; two descriptors are equal only if both hold null or the same value here.
     */
    private Long expires;
    private ContentAttributes contentAttributes;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getExpires() {
        return expires;
    }

    public void setExpires(Long expires) {
        this.expires = expires;
    }

    public ContentAttributes getContentAttributes() {
        return contentAttributes;
    }

    public void setContentAttributes(ContentAttributes contentAttributes) {
        this.contentAttributes = contentAttributes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ContentDescriptor other = (ContentDescriptor) obj;
        // Objects.equals counts two nulls as equal, and contentAttributes is compared through its
        // own map equality rather than by identity, so descriptors decoded twice from the same
        // JSON are equal.
        return Objects.equals(uuid, other.uuid) && Objects.equals(campaignId, other.campaignId)
                && Objects.equals(title, other.title) && Objects.equals(description, other.description)
                && Objects.equals(expires, other.expires) && Objects.equals(contentAttributes, other.contentAttributes);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal descriptors share a hash;
        // changing any field after the descriptor is put in a hash set or used as a map key breaks
        // lookup.
        return Objects.hash(uuid, campaignId, title, description, expires, contentAttributes);
    }
}
