package com.zalsavo.faar.service.rest;

import com.zalsavo.faar.service.rest.http.AuthConfig;
import com.zalsavo.faar.service.rest.http.RequestFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

import java.net.URI;

/**
 * The REST calls through a RestTemplate. URLs are used as they are (not as URI templates).
 */
public final class RestServiceImpl implements RequestFactory {
    private final RestTemplate restTemplate;
    private final AuthConfig authConfig;

    public RestServiceImpl(RestTemplate restTemplate, AuthConfig authConfig) {
        this.restTemplate = restTemplate;
        this.authConfig = authConfig;
    }

    @Override
    public <T> T get(String url, Class<T> responseType) {
        return restTemplate.getForObject(URI.create(url), responseType);
    }

    @Override
    public <T> T getWithHeaders(String url, Class<T> responseType, HttpHeaders headers) {
        return restTemplate.exchange(URI.create(url), HttpMethod.GET, new HttpEntity<Object>(headers), responseType)
                .getBody();
    }

    @Override
    public <T> T post(String url, Object body, Class<T> responseType) {
        return restTemplate.postForObject(URI.create(url), body, responseType);
    }

    @Override
    public void delete(String url) {
        restTemplate.delete(URI.create(url));
    }

    @Override
    public void put(String url, Object body) {
        restTemplate.put(URI.create(url), body);
    }
}
