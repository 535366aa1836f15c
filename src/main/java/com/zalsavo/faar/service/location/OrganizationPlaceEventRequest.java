/*
 * Describes one event at an organization's place as a mutable bean. PlaceEventLog.create copies it
 * into a stored event: the organization id, the place's id, the time and the type's name.
 */
package com.zalsavo.faar.service.location;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.PlaceEventType;

/**
 * Reports an event at an organization's place.
 */
public class OrganizationPlaceEventRequest {
    /**
     * Boxed, so it can be null; PlaceEventLog copies it as it stands.
     */
    private Long organizationId;
    private long time;
    /**
     * Must be non-null when passed to PlaceEventLog.create, which reads its id twice.
     */
    private OrganizationPlace place;
    private PlaceEventType type;

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public OrganizationPlace getPlace() {
        return place;
    }

    public void setPlace(OrganizationPlace place) {
        this.place = place;
    }

    public PlaceEventType getType() {
        return type;
    }

    public void setType(PlaceEventType type) {
        this.type = type;
    }
}
