package com.zalsavo.faar.service.rest.http;

import org.springframework.http.HttpHeaders;

/**
 * Blocking calls to the REST service. Failures are thrown as runtime exceptions.
 */
public interface RequestFactory {
    <T> T get(String url, Class<T> responseType);

    <T> T getWithHeaders(String url, Class<T> responseType, HttpHeaders headers);

    <T> T post(String url, Object body, Class<T> responseType);

    void delete(String url);

    void put(String url, Object body);
}
