/*
 * Supplies a base URL string for each named service environment, one getter per environment plus a
 * default.
 */
package com.zalsavo.faar.service.common;

/**
 * The base URL of each service environment.
 */
public interface UrlSource {
    String getProdUrl();

    String getSandboxUrl();

    String getProdHaUrl();

    String getSandboxHaUrl();

    String getDemoUrl();

    String getStageUrl();

    String getCintUrl();

    String getTestUrl();

    String getDefaultUrl();

    String getDevUrl();
}
