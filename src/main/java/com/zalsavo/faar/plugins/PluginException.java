/*
 * Unchecked exception that wraps failures while creating plugins by reflection.
 */
package com.zalsavo.faar.plugins;

public final class PluginException extends RuntimeException {
	public PluginException() {
		super();
	}

	public PluginException(String message) {
		super(message);
	}

	public PluginException(Exception e) {
		super(e);
	}
}
