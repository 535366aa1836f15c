package com.zalsavo.faar.service.rest.http;

/**
 * The authentication settings of the REST calls. The credentials themselves are set on the HTTP
 * client (see {@link AuthenticatedHttpClient}), so this carries nothing more.
 */
public final class AuthConfig {
}
