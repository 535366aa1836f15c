/*
 * Base of the delivered-content types: a fixed type string chosen by the subclass constructor,
 * plus event time, organization, place id and the content list, which subclasses fill through the
 * protected setters.
 */
package com.zalsavo.faar.protocol.content;

import java.util.ArrayList;
import java.util.List;

/**
 * The content delivered for one event, with the event's type ("TIME", "PLACE" or "PUSH"), time,
 * organization and (for places) place id.
 */
public class EventContent {
    /**
     * Final and set only in the constructor, so a content object never changes its type.
     */
    private final String type;
    private Long eventTime;
    private Long organizationId;
    private Long placeId;
    /**
     * Starts as an empty list; setContentDescriptors replaces it with the caller's list itself,
     * not a copy.
     */
    private List<ContentDescriptor> contentDescriptors = new ArrayList<ContentDescriptor>();

    protected EventContent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Long getEventTime() {
        return eventTime;
    }

    protected void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    /**
     * The only public setter, so outside code can change the organization but not the time, place
     * or list.
     */
    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public Long getPlaceId() {
        return placeId;
    }

    protected void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public List<ContentDescriptor> getContentDescriptors() {
        return contentDescriptors;
    }

    protected void setContentDescriptors(List<ContentDescriptor> contentDescriptors) {
        this.contentDescriptors = contentDescriptors;
    }
}
