package com.zalsavo.faar.protocol.content;

/**
 * An organization and whether the user lets it use the profile.
 */
public class OrganizationWithProfilePermission {
    private Long id;
    private boolean profilePermission;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isProfilePermission() {
        return profilePermission;
    }

    public void setProfilePermission(boolean profilePermission) {
        this.profilePermission = profilePermission;
    }
}
