/*
 * Implements the blocking RequestFactory on a Spring RestTemplate. Each public method builds a
 * fresh set of client headers, merges in the caller's headers where given, and calls exchange.
 * Exchange wraps the body and headers in an HttpEntity and returns the decoded response body.
 * Delete and put ask for Void and discard the reply. RestTemplate exceptions are not caught here,
 * so they reach the caller.
 */
package com.zalsavo.faar.service.rest;

import com.zalsavo.faar.service.rest.http.AuthConfig;
import com.zalsavo.faar.service.rest.http.RequestFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

import java.net.URI;
import java.util.TimeZone;

/**
 * The REST calls through a RestTemplate. URLs are used as they are (not as URI templates). Every request carries the
 * client's time zone and platform headers, as GzipUploader sets them.
 */
public final class RestServiceImpl implements RequestFactory {
    private final RestTemplate restTemplate;
    private final AuthConfig authConfig;

    public RestServiceImpl(RestTemplate restTemplate, AuthConfig authConfig) {
        this.restTemplate = restTemplate;
        this.authConfig = authConfig;
    }

    /**
     * Built anew for each request, so caller headers merged into it never carry over to later
     * requests.
     */
    private static HttpHeaders clientHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.set("X-Client-Timezone", TimeZone.getDefault().getID());
        headers.set("X-Client-Platform", "android");
        return headers;
    }

    private <T> T exchange(String url, HttpMethod method, Object body, HttpHeaders headers, Class<T> responseType) {
        // URI.create takes the URL literally, so braces are not expanded as template variables. A
        // malformed URL throws IllegalArgumentException before anything is sent.
        return restTemplate.exchange(URI.create(url), method, new HttpEntity<Object>(body, headers), responseType)
                .getBody();
    }

    @Override
    public <T> T get(String url, Class<T> responseType) {
        return exchange(url, HttpMethod.GET, null, clientHeaders(), responseType);
    }

    @Override
    public <T> T getWithHeaders(String url, Class<T> responseType, HttpHeaders headers) {
        HttpHeaders all = clientHeaders();
        // A caller header with the same name as a client header replaces it.
        all.putAll(headers);
        return exchange(url, HttpMethod.GET, null, all, responseType);
    }

    @Override
    public <T> T post(String url, Object body, Class<T> responseType) {
        return exchange(url, HttpMethod.POST, body, clientHeaders(), responseType);
    }

    @Override
    public void delete(String url) {
        exchange(url, HttpMethod.DELETE, null, clientHeaders(), Void.class);
    }

    @Override
    public void put(String url, Object body) {
        exchange(url, HttpMethod.PUT, body, clientHeaders(), Void.class);
    }
}
