package com.zalsavo.faar.service;

import com.zalsavo.faar.service.common.UserContextConfig;

/**
 * Builds the service URLs: the configured base URL (ending in a slash) followed by the given path
 * parts joined with slashes. A part starting with "?" is a query and is appended as it is.
 */
public class ConfigStore {
    private final String baseUrl;

    public ConfigStore(UserContextConfig config) {
        this(config.getConfigBaseUrl());
    }

    public ConfigStore(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public String getUrl(String... parts) {
        StringBuilder url = new StringBuilder(baseUrl);
        boolean first = true;
        for (String part : parts) {
            if (!first && !part.startsWith("?")) {
                url.append('/');
            }
            url.append(part);
            first = false;
        }
        return url.toString();
    }

    public String buildUrl(String... parts) {
        return getUrl(parts);
    }

    public String getServiceUrl(String... parts) {
        return getUrl(parts);
    }

    public String getEndpoint(String resource) {
        return getUrl(resource);
    }

    /** The URL of the current user. */
    public String getToken() {
        return getUrl("user");
    }

    /** The URL of one property of the current user, e.g. "timezone". */
    public String tokenFor(String property) {
        return getUrl("user", property);
    }
}
