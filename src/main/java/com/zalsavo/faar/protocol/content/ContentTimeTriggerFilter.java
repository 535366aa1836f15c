package com.zalsavo.faar.protocol.content;

import java.util.List;

/**
 * Asks the server for the time triggers of the given organizations as of a timestamp.
 */
public class ContentTimeTriggerFilter {
    private Long timestamp;
    private List<OrganizationWithProfilePermission> organizationsWithProfilePermission;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public List<OrganizationWithProfilePermission> getOrganizationsWithProfilePermission() {
        return organizationsWithProfilePermission;
    }

    public void setOrganizationsWithProfilePermission(List<OrganizationWithProfilePermission> organizations) {
        this.organizationsWithProfilePermission = organizations;
    }
}
