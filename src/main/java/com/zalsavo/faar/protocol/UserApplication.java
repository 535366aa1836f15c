/*
 * Links the user to one application and its organization, with two flags that stay false when they
 * are absent from the data read.
 */
package com.zalsavo.faar.protocol;

/**
 * The user's registration with one application of an organization.
 */
public class UserApplication {
    private Long applicationId;
    private Long organizationId;
    /**
     * Primitive, so it cannot be null: a new or unfilled instance reads as not valid.
     */
    private boolean valid;
    /**
     * Also primitive and false by default, meaning no subscription permission until set.
     */
    private boolean subscriptionPermission;

    public Long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isSubscriptionPermission() {
        return subscriptionPermission;
    }

    public void setSubscriptionPermission(boolean subscriptionPermission) {
        this.subscriptionPermission = subscriptionPermission;
    }
}
