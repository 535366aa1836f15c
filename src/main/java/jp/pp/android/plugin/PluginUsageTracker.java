/*
 * Counts users per plugin name and switches plugins through PluginManager: the first user of a
 * name enables the plugin, and removing the last one disables it and forgets the name. Calls hold
 * this class's lock while PluginManager.setEnabled takes its own.
 */
package jp.pp.android.plugin;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PluginUsageTracker {
	private static  Object lock = new Object();
	private static PluginUsageTracker instance;
	private final HashMap<String, Set<String>> pluginUsers;
	
	public PluginUsageTracker() {
		pluginUsers = new HashMap<String, Set<String>>();
	}
	
	public static PluginUsageTracker getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new PluginUsageTracker();
			}
			return instance;
		}
	}
	
	public final void addUser(final Context context, final String pluginName, final String user) {
		if (pluginName == null)
			return;
		synchronized (lock) {
			Set<String> users;
			users = pluginUsers.get(pluginName);
			if (users == null) {
				users = new HashSet<String>();
				pluginUsers.put(pluginName, users);
				// 最初の利用者が付いたらプラグインを開始する
				PluginManager.getInstance(context).setEnabled(pluginName, true);
			}
			// A user added twice is stored once, so one removeUser releases it.
			users.add(user);
		}
	}
	public final void removeUser(final Context context, final String pluginName, final String user) {
		if (pluginName == null)
			return;
		synchronized (lock) {
			final Set<String> users = pluginUsers.get(pluginName);
			if (users != null) {
				users.remove(user);
				if (users.isEmpty()) {
					// 利用者がいなくなったらプラグインを停止する
					PluginManager.getInstance(context).setEnabled(pluginName, false);
					// Removing the entry lets the next addUser enable the plugin again.
					pluginUsers.remove(pluginName);
				}
			}
		}
	}
	
}
