/*
 * Turns the comma-separated capability list from UserContextConfig into plugin class names,
 * creates each one by reflection with the Android Context, and keeps those that succeed. Names
 * must be loaded before instantiation, as the constructor does, since instantiation walks
 * pluginNames. Callers look up a plugin by its full class name or ask whether any plugin offers a
 * fallback.
 */
package com.zalsavo.faar.plugins;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.content.Context;

import com.zalsavo.faar.plugins.api.Plugin;
import com.zalsavo.faar.service.common.UserContextConfig;
import com.zalsavo.faar.service.user.application.UserApplicationListener;
import com.zalsavo.faar.service.user.application.UserApplicationService;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class PluginManager implements UserApplicationListener {
	private final Context context;
	private Logger log = LoggerFactory.getLogger(PluginManager.class);
	private final List<String> pluginNames = new ArrayList<String>();
	private final List<Plugin> plugins = new ArrayList<Plugin>();

	public PluginManager(Context context, UserContextConfig config, UserApplicationService userApplicationService) {
		this.context = context;
		userApplicationService.addListener(this);
		loadPluginNames(config);
		instantiatePlugins();
		logPluginNames();
	}

	private void loadPluginNames(UserContextConfig config) {
		// Each entry becomes a class name, e.g. " Foo " gives
		// com.dorrizo.usercontext.plugin.FooPlugin; blank entries are dropped and duplicates
		// kept once.
		for (String userPluginName : config.getAppCapabilities().split(",")) {
			userPluginName = userPluginName.trim();
			String classNameWithPrefix = "com.dorrizo.usercontext.plugin." + userPluginName + "Plugin";
			if (pluginNames.contains(classNameWithPrefix)) {
				// already listed
				continue;
			}
			if (userPluginName != null && userPluginName.trim().length() > 0) {
				pluginNames.add(classNameWithPrefix);
			}
		}
	}

	private Plugin createPlugin(String className)  {
		try {
			Class<?> c = Class.forName(className);
			// Each plugin class needs a public constructor that takes a Context; getConstructor
			// finds only public constructors.
			Constructor<?> ctor = c.getConstructor(Context.class);
			return (Plugin) ctor.newInstance(new Object[] { context });
		}
		catch (Exception e) {
			// Any reflective failure, such as a missing class, a missing constructor or a failed
			// cast, surfaces as PluginException.
			throw new PluginException(e);
		}
	}

	private void logPluginNames() {
		for (Plugin plugin : plugins) {
			plugin.getClass().getSimpleName();
		}
	}

	private void instantiatePlugins() {
		ListIterator<String> it = pluginNames.listIterator();
		while (it.hasNext()) {
			String name = it.next();
			try {
				Plugin p = createPlugin(name);
				p.getClass().getSimpleName();
				plugins.add(p);
			}
			catch (Exception e) {
				log.error("Plugin instantiation failed: {}", name, e);
				// Removing through the iterator keeps pluginNames matching the created plugins
				// without a ConcurrentModificationException.
				it.remove();
			}
		}
	}

	public final Plugin findPlugin(String name) {
		for (Plugin plugin : plugins) {
			// Matches the fully qualified class name, so callers must pass the prefixed name built
			// in loadPluginNames; returns null when nothing matches.
			if (name.equals(plugin.getClass().getName())) {
				return plugin;
			}
		}
		return null;
	}

	@Override
	public final void onUserDeleted() {
		for (final Plugin plugin : plugins) {
		}
	}

	public final boolean hasActivePlugin() {
		for (Plugin plugin : plugins) {
			// True as soon as any plugin has a non-null fallback; false when there are no plugins.
			if(plugin.getFallback() != null){
				return true;
			}
		}
		return false;
	}
}
