/*
 * Wraps an organization place event with the content found for it, marked "PLACE".
 */
package com.zalsavo.faar.protocol.content;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;

import java.util.List;

/**
 * The content found for an organization place event.
 */
public class OrganizationPlaceEventContent extends EventContent {
    private final OrganizationPlaceEvent placeEvent;

    public OrganizationPlaceEventContent(OrganizationPlaceEvent placeEvent, List<ContentDescriptor> contents) {
        super("PLACE");
        this.placeEvent = placeEvent;
        // Time, organization and place id are copied once here; later changes to the event do not
        // show, and a null event throws.
        setEventTime(placeEvent.getTime());
        setOrganizationId(placeEvent.getOrganizationId());
        setPlaceId(placeEvent.getPlaceId());
        setContentDescriptors(contents);
    }

    public OrganizationPlaceEvent getPlaceEvent() {
        return placeEvent;
    }
}
