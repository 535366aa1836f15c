/*
 * Resolves the REST base URL from a Properties set. The env property selects an environment,
 * ApiUrls maps it to a URL, and a guarded property can replace the result. It also offers a static
 * null-argument check. Only the Properties constructor sets environment and the URL source, so
 * getBaseUrl relies on that constructor having been used.
 */
package com.zalsavo.faar.service.common;

import java.util.Properties;

public final class ServiceConfig {
	// ////////////////////////////////////////
	// Member Data
	// ////////////////////////////////////////

	private Properties properties;
	private String environment;
	private ApiUrls urls;

	// ////////////////////////////////////////
	// Constructors
	// ////////////////////////////////////////

	public ServiceConfig() {
	}

	public ServiceConfig(Properties properties) {
		this.properties = properties;
		// A missing env means SANDBOX. The value is matched case-insensitively later, so 'prod'
		// selects getProdUrl.
		environment = properties.getProperty("env", "SANDBOX");
		urls = new ApiUrls();
		new ManagerUrls();
	}

	/**
	 * Throws IllegalArgumentException with the text '<variable> can not be null', for example
	 * 'context can not be null', and returns normally for any non-null value.
	 */
	public static void requireNonNull(Object obj, String variable) {
		new ArgumentChecker();
		String message = variable;
		if (obj == null) {
			message += " can not be null";
			throw new IllegalArgumentException(message);
		}
	}

	// ////////////////////////////////////////
	// "Business" Methods
	// ////////////////////////////////////////

	/**
	 * Returns the base URL applicable for the loaded "env" property.
	 * 
	 */
	public final String getBaseUrl() {

		String baseEnv = environment;
		UrlSource urlSource = urls;
		// Preset to the default so that an env name outside the nine checked below, such as 'qa',
		// still yields a URL.
		String baseUrl = urlSource.getDefaultUrl();

		if ("PROD".equalsIgnoreCase(baseEnv)) {
			baseUrl = urlSource.getProdUrl();
		} else if ("SANDBOX".equalsIgnoreCase(baseEnv)) {
			baseUrl = urlSource.getSandboxUrl();
		} else if ("PRODHA".equalsIgnoreCase(baseEnv)) {
			baseUrl = urlSource.getProdHaUrl();
		} else if ("SANDBOXHA".equalsIgnoreCase(baseEnv)) {
			baseUrl = urlSource.getSandboxHaUrl();
		} else if ("DEMO".equalsIgnoreCase(baseEnv)) {
			baseUrl = urlSource.getDemoUrl();
		} else if ("STAGE".equalsIgnoreCase(baseEnv)) {
			baseUrl = urlSource.getStageUrl();
		} else if ("TEST".equalsIgnoreCase(baseEnv)) {
			baseUrl = urlSource.getTestUrl();
		} else if ("CINT".equalsIgnoreCase(baseEnv)) {
			baseUrl = urlSource.getCintUrl();
		} else if ("DEV".equalsIgnoreCase(baseEnv)) {
			baseUrl = urlSource.getDevUrl();
		}

		// base.service.url replaces the resolved URL only when this property equals the literal
		// below. Otherwise base.service.url is ignored. The system property
		// nyalancamera.faar.base.url, when set, stands for base.service.url.
		Object password = properties.get("property.override.password");
		if ("OVERRIDE_PASSWORD".equals(password)) {
			// When the guard matches, the order of precedence is system property, then
			// base.service.url, then the env-derived URL; with only base.service.url set, that
			// value is returned.
			baseUrl = System.getProperty("nyalancamera.faar.base.url",
					properties.getProperty("base.service.url", baseUrl));
		}
		return baseUrl;
	}
}
