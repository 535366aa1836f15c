package com.zalsavo.faar.plugins.api;

/**
 * Implementations are created by reflection through a public constructor taking a Context.
 */
@Deprecated
public interface Plugin {

	
	/**
	 * @return True if this Plugin is enabled.
	 */
	boolean isEnabled();

	/**
	 * @return True if this Plugin is currently running.
	 */
	boolean isRunning();

	
	/**
	 * @return The instance to fallback on for this plugin, or null if not applicable.
	 */
	Plugin getFallback();

}
