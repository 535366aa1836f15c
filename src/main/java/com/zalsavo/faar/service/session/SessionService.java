package com.zalsavo.faar.service.session;

/**
 * The session of the user-context service.
 */
public interface SessionService {
}
