package com.zalsavo.faar.service.user.data;

/**
 * The user name and password the service is called with.
 */
public interface CredentialsSource {
    String getUsername();

    String getPassword();
}
