/*
 * Configures one RestTemplate over a shared Apache client, with JSON-only conversion and a
 * location-aware error handler, and hands out RestServiceImpl instances bound to it and to the
 * auth settings.
 */
package com.zalsavo.faar.service.rest.http;

import com.zalsavo.faar.json.JsonHttpMessageConverter;
import com.zalsavo.faar.json.JsonMapper;
import com.zalsavo.faar.json.ProtocolMapperFactory;
import com.zalsavo.faar.service.LocationAwareErrorHandler;
import com.zalsavo.faar.service.location.provider.LocationProvider;
import com.zalsavo.faar.service.rest.RestServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public final class RestTemplateProvider
        implements HttpClientProvider {
    private final DefaultHttpClient httpClient;
    private final AuthConfig authConfig;
    private final RestTemplate restTemplate;

    public RestTemplateProvider(DefaultHttpClient httpclient, AuthConfig authconfig) {
        httpClient = httpclient;
        authConfig = authconfig;
        JsonMapper jsonmapper = ProtocolMapperFactory.create();
        JsonHttpMessageConverter jsonhttpmessageconverter = new JsonHttpMessageConverter(jsonmapper);
        List httpconverters = new ArrayList();
        httpconverters.add(jsonhttpmessageconverter);
        restTemplate = new RestTemplate();
        // Replaces the template's default converters, so only JSON bodies can be read or written.
        restTemplate.setMessageConverters(httpconverters);
        // Wraps the standard handler, which treats 4xx and 5xx statuses as errors, together with
        // the default location provider.
        restTemplate.setErrorHandler(new LocationAwareErrorHandler(new DefaultResponseErrorHandler(), LocationProvider.getDefault()));
        // Requests go through the given client, so its connection pool, timeouts and interceptors
        // apply here.
        restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory(httpClient));
    }

    @Override
    public final RequestFactory getService() {
        // A new service object on each call, all sharing the same template.
        return new RestServiceImpl(restTemplate, authConfig);
    }


}
