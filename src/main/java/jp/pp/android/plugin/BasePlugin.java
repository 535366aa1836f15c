/*
 * Declares the lifecycle PluginManager drives: create through the no-arg constructor, initialize,
 * register the area types from getRequiredTypes, then start and stop, with each plugin keyed by
 * getName.
 */
package jp.pp.android.plugin;

import android.content.Context;

import java.util.Set;

import jp.pp.android.tccm.trigger.AreaRegistry;

public abstract class BasePlugin {
	
	public abstract void initialize(final Context context);
	public abstract void start();
	public abstract void stop();
	public abstract Set<AreaRegistry> getRequiredTypes();
	public abstract String getName();
	
	public static String locationName = "location";
	public static String webName = "web";
	public static String appName = "app";
	public static String adName = "ad";
	public static String profileName = "profile";
	
}
