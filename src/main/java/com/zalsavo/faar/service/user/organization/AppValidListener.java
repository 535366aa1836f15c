package com.zalsavo.faar.service.user.organization;

/**
 * Marker of the listeners told about the validity of the user's application.
 */
public interface AppValidListener {
}
