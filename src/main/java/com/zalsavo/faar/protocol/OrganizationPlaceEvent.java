package com.zalsavo.faar.protocol;

/**
 * The user arrived at (type "AT") or left ("LEFT") an organization's place at the given time.
 */
public class OrganizationPlaceEvent {
    private Long organizationId;
    private Long placeId;
    private Long time;
    private String type;

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public Long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
