package com.zalsavo.faar.service.privacy;

/**
 * Whether the user lets the profile be used.
 */
public interface ProfilePermissionSource {
    boolean isProfilingAllowed();
}
