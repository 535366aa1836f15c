/*
 * Keeps one process-wide set of plugins, built on the first getInstance from the class names in
 * PluginClassNames. Construction loads each class, instantiates and initializes it, stores it by
 * name and registers its area types with TriggerRegistry. Classes that fail to load, are not
 * BasePlugin subclasses or cannot be instantiated are skipped. setEnabled starts or stops a plugin
 * only when its recorded state changes, and reset stops every plugin and drops the instance so the
 * next getInstance builds afresh. Every static and instance method synchronizes on one static
 * lock.
 */
package jp.pp.android.plugin;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.trigger.AreaRegistry;
import jp.pp.android.tccm.trigger.TriggerRegistry;

public final class PluginManager {
	private static  Object lock = new Object();
	private static PluginManager instance;
	/**
	 * Plugins keyed by getName; a later plugin with the same name replaces the earlier one.
	 */
	private final HashMap<String, BasePlugin> plugins;
	/**
	 * Last state set through setEnabled; a missing entry counts as stopped.
	 */
	private final HashMap<String, Boolean> enabledStates;

	private PluginManager(final Context context) {
		plugins = new HashMap<String, BasePlugin>();
		enabledStates = new HashMap<String, Boolean>();

		// プラグインを生成・初期化し、必要なトリガーを登録する
		final Set<Class<? extends BasePlugin>> pluginClasses = loadPluginClasses(context);
		BasePlugin plugin;
		for (Class<? extends BasePlugin> pluginClazz: pluginClasses) {
			try {
				// newInstance needs an accessible no-arg constructor; its checked failures are
				// caught below and skip this plugin.
				plugin = pluginClazz.newInstance();
				plugin.initialize(context);
				plugins.put(plugin.getName(), plugin);
				final Set<AreaRegistry> types = plugin.getRequiredTypes();
				// A null or empty type set registers nothing.
				if (types != null && types.size() > 0) {
					for (AreaRegistry areaType:types) {
						final int uid = areaType.getId();
						final TriggerRegistry triggerRegistry = TriggerRegistry.getInstance(context);
						// Each area type is registered under its own id.
						triggerRegistry.register(uid, areaType);
					}
				}

			}catch(final IllegalAccessException e) {
			}catch(final InstantiationException ee) {
			}
		}
	}
    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context is given.
     */
    public static PluginManager getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new PluginManager(context);
            }
            return instance;
        }
    }

    public static void reset() {
        synchronized (lock) {
            if (instance != null) {
                // Every stored plugin is stopped, whether or not it was started.
                for (BasePlugin plugin: instance.plugins.values()) {
                    if (plugin != null) {
                        plugin.stop();
                    }
                }
                instance.plugins.clear();
                instance = null;
            }
        }
    }

	/**
	 * Returns a set, so a class listed twice loads once; failures are logged and skipped.
	 */
	private static Set<Class<? extends BasePlugin>> loadPluginClasses(final Context context) {
		final String[] pluginClasNames = PluginClassNames.pluginClassNames;
		final ClassLoader classLoader = context.getClassLoader();
		final Set<Class<? extends BasePlugin>> pluginClazzes = new HashSet<Class<? extends BasePlugin>>();
		for (String className : pluginClasNames) {
			try {
				final Class<? extends BasePlugin> basePluginClazz = BasePlugin.class;
				final Class<?> loadedClazz = classLoader.loadClass("jp.pp.android.plugins" + className);
				if (basePluginClazz.isAssignableFrom(loadedClazz)) {
					// The unchecked cast is covered by the isAssignableFrom test above.
					pluginClazzes.add((Class<? extends BasePlugin>) loadedClazz);
				} else {
					Log.e(PluginClassNames.class.toString(), className + " class is not a subClass of BasePlugin", null, null, context);

				}
			} catch (final ClassNotFoundException e) {
				Log.e(PluginClassNames.class.toString(), className + " class can not found", null, null, context);

			}
		}
		return pluginClazzes;
	}
    final void setEnabled(final String pluginName, final boolean enabled) {
        synchronized (lock) {
            if (pluginName != null) {
                // Null and unknown names are ignored.
                final BasePlugin plugin = plugins.get(pluginName);
                if (plugin != null) {
                    final Boolean presentItem = enabledStates.get(pluginName);
                    final boolean presentState;
                    if (presentItem == null) {
                        presentState = false;
                    } else {
                        presentState = presentItem.booleanValue();
                    }
                    // Example: the first call with true finds no entry, treats it as false,
                    // records true and starts the plugin; a repeated true does nothing, so start
                    // is never called twice in a row.
                    if (enabled != presentState) {
                        enabledStates.put(pluginName, enabled);
                        if (enabled) {
                            plugin.start();
                        } else {
                            plugin.stop();
                        }
                    }
                }
            }
        }
    }

    public final boolean isEnabled(final String pluginName) {
        synchronized (lock) {
            return plugins.containsKey(pluginName);
        }
    }
}
