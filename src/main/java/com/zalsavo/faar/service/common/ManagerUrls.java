/*
 * Supplies manager-site base URLs per deployment environment through the UrlSource getters, in the
 * same layout as ApiUrls but without the REST path.
 */
package com.zalsavo.faar.service.common;

public final class ManagerUrls implements UrlSource {
	@Override
	public final String getProdUrl() {
		return "https://manager.placesvc.example/";
	}

	@Override
	public final String getSandboxUrl() {
		return "https://sandbox.placesvc.example/";
	}

	@Override
	public final String getProdHaUrl() {
		return "https://manager-temp.placesvc.example/";
	}

	@Override
	public final String getSandboxHaUrl() {
		return "https://sandbox-temp.placesvc.example/";
	}

	@Override
	public final String getDemoUrl() {
		return "https://manager.demo.placesvc.example/";
	}

	@Override
	public final String getStageUrl() {
		return "https://stage.placesvc.example/";
	}

	/**
	 * There is no manager URL for CINT, so callers of this getter receive null and must handle it.
	 */
	@Override
	public final String getCintUrl() {
		return null;
	}

	@Override
	public final String getTestUrl() {
		return "https://test.placesvc.example/";
	}

	/**
	 * The default matches the sandbox URL, so an unrecognised environment resolves like SANDBOX.
	 */
	@Override
	public final String getDefaultUrl() {
		return "https://sandbox.placesvc.example/";
	}

	@Override
	public final String getDevUrl() {
		return "https://dev.placesvc.example/";
	}
}
