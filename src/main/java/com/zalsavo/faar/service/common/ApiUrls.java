/*
 * Supplies the REST v4 base URL for each named deployment environment as fixed string constants,
 * one getter per environment required by UrlSource. ServiceConfig.getBaseUrl picks one of these
 * getters from the configured env name, so a new environment needs both a getter here and a
 * matching branch there.
 */
package com.zalsavo.faar.service.common;

public final class ApiUrls implements UrlSource {
    @Override
    public final String getProdUrl() {
        return "https://android.api.placesvc.example/service/rest/v4/";
    }

    @Override
    public final String getSandboxUrl() {
        return "https://android.api.sandbox.placesvc.example/service/rest/v4/";
    }

    @Override
    public final String getProdHaUrl() {
        return "https://api-temp.placesvc.example/service/rest/v4/";
    }

    @Override
    public final String getSandboxHaUrl() {
        return "https://api.sandbox-temp.placesvc.example/service/rest/v4/";
    }

    @Override
    public final String getDemoUrl() {
        return "https://android.api.demo.placesvc.example/service/rest/v4/";
    }

    @Override
    public final String getStageUrl() {
        return "https://android.api.stage.placesvc.example/service/rest/v4/";
    }

    /**
     * Unlike the other getters, this one returns a plain http URL on a different host and path.
     */
    @Override
    public final String getCintUrl() {
        return "http://acceptance.vendorlab.example/faar_acceptance/rest/v4/";
    }

    @Override
    public final String getTestUrl() {
        return "https://android.api.test.placesvc.example/service/rest/v4/";
    }

    /**
     * Returned when the env name matches none of the known names; it is the same string as
     * getSandboxUrl, so an unknown env behaves like SANDBOX.
     */
    @Override
    public final String getDefaultUrl() {
        return "https://android.api.sandbox.placesvc.example/service/rest/v4/";
    }

    @Override
    public final String getDevUrl() {
        return "https://android.api.dev.placesvc.example/service/rest/v4/";
    }
}
