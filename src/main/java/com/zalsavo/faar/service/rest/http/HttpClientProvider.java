/*
 * Supplies a RequestFactory that callers use to issue REST requests.
 */
package com.zalsavo.faar.service.rest.http;

public interface HttpClientProvider {

    public abstract RequestFactory getService();
}
