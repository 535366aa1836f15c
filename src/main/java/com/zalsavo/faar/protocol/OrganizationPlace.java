/*
 * A place tied to an organization id; Place.equals also compares classes, so it never equals a
 * private place with the same id.
 */
package com.zalsavo.faar.protocol;

/**
 * A place published by an organization.
 */
public class OrganizationPlace extends Place {
    private Long organizationId;

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
