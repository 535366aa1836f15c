/*
 * Loads a list of context plugins from a configuration file and keeps only those whose stored
 * enabled preference allows them. Each kept plugin is created by reflection, given the database
 * adapter and registered with the service. Plugin state lives in the plugins vector, the database
 * adapter and the preferences store; the reconfigure paths build a new list, then reuse, stop or
 * start plugins by comparing it with the old one. ProcessPlugins runs every plugin and sets a
 * wake-up alarm whose broadcast the inner receiver turns back into message 1 on _taskProcessor.
 * The constructor must run first, because it opens the database that StartPlugins hands to each
 * plugin.
 */
package com.qualcomm.denali.contextEngineService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.qualcomm.denali.contextEngineService.dataAbstraction.BluetoothManager;
import com.qualcomm.denali.contextEngineService.dataAbstraction.BluetoothManagerAndroidImpl;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationFactory;
import com.qualcomm.denali.contextEngineService.dataAbstraction.PreferencePersistance;
import com.qualcomm.denali.contextEngineService.dataAbstraction.PreferencePersistanceAndroidImpl;
import com.qualcomm.denali.contextEngineService.dataAbstraction.WifiManager;
import com.qualcomm.denali.contextEngineService.dataAbstraction.WifiManagerAndroidImpl;
import com.qualcomm.denali.cxsinterface.ContextEngineSignalInterface;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DenaliContextEngineConfiguration {
	
	public static final Logger LOG = LoggerFactory.getLogger(DenaliContextEngineConfiguration.class);

	// THIS CLASS REQUIRES JAVA FOR ITS OPERATION, SO msl/utils WON'T WORK HERE!
	
	public DenaliDBAdapter _dbAdapter;
	
	/**
	 * Set from outside and may stay null, in which case database change notifications are dropped
	 * (see openDatabase).
	 */
	public ContextEngineSignalInterface _signalEmitter;
	
	private final Context context;
	
	/**
	 * Queue for work posted as message codes: 1 after plugins start or an alarm fires, 2 after
	 * plugins are enabled or disabled, 3 after plugins are disabled with a database drop.
	 */
	public Handler _taskProcessor = new ConfigurationHandler( this);
	
	private final DenaliContextEngineAlarmReceiver alarmReceiver;
	
	private final DenaliContextEngineService service;
	
	/**
	 * Replaced as a whole, not edited, on reconfiguration, so the old vector can still be walked
	 * while the new one is filled.
	 */
	private Vector<PluginEntry> plugins;
	
	private final PreferencePersistance preferences;
	
	public DenaliContextEngineConfiguration(DenaliContextEngineService denaliContextEngineService, Context context) {
		this.service = denaliContextEngineService;
		this.context = context;
		
		this.plugins = new Vector<PluginEntry>();
		
		// The data sources are set up before the database and plugins, so they exist by the time
		// StartPlugins runs.
		createLocationFixFactory();
		WifiManagerAndroidImpl.createNewManager(context);
		BluetoothManagerAndroidImpl.createNewManager(context);
		preferences = new PreferencePersistanceAndroidImpl( context);
		alarmReceiver = new DenaliContextEngineAlarmReceiver();
		// From Android 13 on, the receiver is registered with RECEIVER_NOT_EXPORTED so only
		// broadcasts from inside this app reach it; older releases lack that flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(alarmReceiver, new IntentFilter(getPluginAlarmAction()), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(alarmReceiver, new IntentFilter(getPluginAlarmAction()));
		}
		// Opened last; StartPlugins passes _dbAdapter to every new plugin, so it must exist before
		// any plugin starts.
		openDatabase();
	}

	private void notifyPluginsChanged() {
		_taskProcessor.sendEmptyMessage(2);
	}

	/**
	 * Matches each previously loaded plugin to the new list by case-insensitive class name. A
	 * match hands its running instance to the new entry, so StartPlugins only updates its config.
	 * An old plugin missing from the new list, for example one just disabled in preferences, is
	 * stopped and unregistered. Old entries whose class never loaded have a null instance and are
	 * skipped.
	 */
	private void carryOverPlugins( Vector<PluginEntry> oldAvailablePlugins) {
		boolean foundAsNew;
		
		for ( PluginEntry oldEntry : oldAvailablePlugins) {
			foundAsNew = true; // stays true unless the plugin is in the new configuration; if not found then that plugin should be shut down
			
			for ( PluginEntry currentlyAvailablePlugin : plugins) {
				if( currentlyAvailablePlugin.name.equalsIgnoreCase( oldEntry.name)) {
					foundAsNew = false;
					currentlyAvailablePlugin.plugin = oldEntry.plugin;
				}
			}
			
			if( foundAsNew && oldEntry.plugin != null) {
				oldEntry.plugin.stop();
				service.unregisterPlugin(oldEntry.name);
			}
		}
	}

	private void openDatabase() {
		// Every table change is forwarded as one context engine update, whichever table changed;
		// nothing is sent until a signal emitter is set.
		_dbAdapter = new DenaliDBAdapter( context, new DenaliDBNotifier() {
			public final void DatabaseChanged( final String tableName) {
				if( _signalEmitter != null) {
					_signalEmitter.ContextEngineUpdate();
				}
			}
		});

		_dbAdapter.open();
		_dbAdapter.recordComponentVersion( this.getClass().toString() , "1.0.0a1" );	    	
	}
	
	/**
	 * Returns null rather than throwing when the asset is missing.
	 */
	private InputStream openConfigurationStream() {
		InputStream result = null;
		try {
			result = context.getAssets().open("properties/denalicontextengine.cfg");
		} catch (IOException e) {
			// no configuration in assets; the caller falls back to the class resource
		}
		return result;
	}

	/**
	 * Prefixed with the package name so the action is unique to this app; the same string
	 * registers the receiver and builds the alarm intent, so the two must stay in step.
	 */
	private String getPluginAlarmAction() {
		return context.getPackageName() + ".com.qualcomm.denali.ContextEngineService.ProcessPlugins";
	}
	
	/**
	 * Reads each plugin's process() result as an absolute wall-clock time, where a negative value
	 * means the plugin needs no wake-up. The earliest non-negative time wins, with -1 meaning none
	 * yet. Example: results 50, -1 and 20 give 20.
	 */
	public void ProcessPlugins() {
		long nextPluginRunTime = -1, pluginTime;
	
		for ( final PluginEntry plug : plugins) {
			try {
				pluginTime = plug.plugin.process();
				
				if( pluginTime >= 0) {
					if( -1 == nextPluginRunTime) {
						nextPluginRunTime = pluginTime;
					}
					else {
						nextPluginRunTime = Math.min( nextPluginRunTime, pluginTime);
					}
				}
			} catch (Exception e) {
				// A failing plugin must not stop the others.
				LOG.error("Plugin Failed: {} - error: {}", plug.name, e.getMessage());
			}
		}

		// never sooner than thirty minutes from now
		long nextRunTime = Math.max(nextPluginRunTime, System.currentTimeMillis() + 1800000L);
		
		// Example: with no plugin asking (still -1) or an earliest time of 20, the max yields now
		// plus 1,800,000 ms; only a plugin time later than that is kept as is.
		Intent intent = new Intent(getPluginAlarmAction());
		intent.setPackage( context.getPackageName());
		// The same action, package, request code 0 and FLAG_UPDATE_CURRENT produce the same
		// PendingIntent each run, so this alarm replaces the one set last time instead of adding
		// another.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at that wall-clock time; the broadcast reaches
		// DenaliContextEngineAlarmReceiver, which posts message 1 again.
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextRunTime, alarmIntent);
	}

	/**
	 * Appends one entry per non-empty, non-comment line to the current plugins vector, so callers
	 * that rebuild the list must first swap in an empty vector. A plugin is kept when its stored
	 * preference is true; with no stored value, the line's own enabled flag decides. A missing
	 * file is only logged, and the method returns true in every case.
	 */
	public Boolean ReadConfigurationFile() {
		String curln;
		PluginEntry entry;
		InputStream inputStream = openConfigurationStream();

		// Packaged assets take priority; the resource next to this class is used only when the
		// asset cannot be opened.
		if( null == inputStream) {
			inputStream = getClass().getResourceAsStream( "denalicontextengine.cfg");
		}
		if( null != inputStream) {
			DataInputStream dis = null;
			BufferedInputStream bis = null;

			try {
				bis = new BufferedInputStream( inputStream);
				dis = new DataInputStream(bis);
			
				try {
					curln = dis.readLine();
				
					// Lines starting with ';' are comments.
					while( curln != null) {
						if( 0 < curln.length() && !curln.startsWith(";")) {
							entry = new PluginEntry( curln);
							
							if (preferences.getBoolean(entry.name, entry.enabled)) {
								this.plugins.add( entry);
							}
						}
						curln = dis.readLine();
					}
				}
				catch( IOException ex) {
					LOG.error("Error reading configuration item.", ex);
				}
				finally {
					// Closing the data stream also closes the buffered and underlying streams.
					dis.close();
				}
			}
			catch( EOFException ex) {
				// end of configuration list
			}
			catch( IOException ex) {
				LOG.error("Error reading configuration.", ex);
			}
		}
		else {
			LOG.error("No configuration found.");
		}
		
		return true;
	}
	
	/**
	 * Builds the new list beside the old one and carries running instances across before starting
	 * the rest, so plugins present in both lists are reconfigured rather than restarted.
	 */
	public Boolean Reconfigure() {
		Vector<PluginEntry> oldAvailablePlugins = plugins;
		
		plugins = new Vector<PluginEntry>();
		
		if ( this.ReadConfigurationFile()) {
			carryOverPlugins( oldAvailablePlugins);
			
			this.StartPlugins();
		} else {
			LOG.error("Configuration file could not be read!  Reconfiguration aborted.");
			plugins = oldAvailablePlugins;
		}

		return true;
	}

	// Reconfigure and drop database only if reading of configuration file succeeds.
	public boolean ReconfigureAndDropDatabase() {
		Vector<PluginEntry> oldAvailablePlugins = plugins;
		
		plugins = new Vector<PluginEntry>();
		
		if ( this.ReadConfigurationFile()) {
			// Every running plugin holds the adapter of the database about to be dropped, so none
			// is carried over: the listed ones start anew on the new database.
			for ( PluginEntry oldEntry : oldAvailablePlugins) {
				if( oldEntry.plugin != null) {
					oldEntry.plugin.stop();
					service.unregisterPlugin(oldEntry.name);
				}
			}
			
			// The adapter is closed before the drop and a new one is opened after it; StartPlugins
			// then hands that new adapter to every plugin.
			_dbAdapter.close();
			_dbAdapter.drop();
			
			// With preferences cleared, every plugin falls back to the enabled flag in its
			// configuration line from the next reading on.
			preferences.clear();
			
			openDatabase();
			
			this.StartPlugins();
		} else {
			LOG.error("Configuration file could not be read!  Reconfiguration aborted.");
			plugins = oldAvailablePlugins;
		}
		
		return true;
	}
	
	/**
	 * Closes the database and the static location, Wi-Fi and Bluetooth sources created in the
	 * constructor.
	 */
	public void Shutdown() {
		_dbAdapter.close();
		LocationFactory.close();
		WifiManager.close();
		BluetoothManager.close();
	}

	/**
	 * Entries carried over from an earlier list only receive their new config. The others are
	 * loaded by class name, which must name a DenaliContextEnginePlugin with a public no-argument
	 * constructor, then initialised, configured, started and registered with the service, in that
	 * order. A failure is logged and the loop moves on to the next entry. Message 1 is posted
	 * once, after all entries are handled.
	 */
	public void StartPlugins() {
		for( PluginEntry entry : plugins) {
			try {
				if( null != entry.plugin) {
					entry.plugin.setConfig(entry.config);
				}
				else {
					entry.plugin = (DenaliContextEnginePlugin)Class.forName( entry.name).newInstance();
					entry.plugin.init(context, _dbAdapter);
					entry.plugin.setConfig(entry.config);
					entry.plugin.start();
					service.registerPlugin(entry.name, entry.plugin);
				}
				
			} catch (ClassNotFoundException e) {
				LOG.error("ClassNotFoundException!");
			} catch( IllegalAccessException e) {
				LOG.error("IllegalAccessException!", e);
			} catch (InstantiationException e) {
				LOG.error("InstantiationException!", e);
			} catch (RuntimeException e) {
				LOG.error("Plugin failed to start: " + entry.name, e);
			}
		}
		_taskProcessor.sendEmptyMessage(1);
	}

	public void StopPlugins() {
		for( PluginEntry entry : plugins) {
			entry.plugin.stop();
			service.unregisterPlugin(entry.name);
		}		
	}

	/**
	 * Looks up createNewFactory(Context) as a static method and calls it with a null receiver; any
	 * exception, including a missing class, falls back to the default factory.
	 */
	public void createLocationFixFactory() {
		try {
			// The location factory is optional and looked up by reflection.
			Class<?> cls = Class.forName("com.zalsavo.gojira.denali.location.LocationFactoryFaarImpl");
			Method   mthd;
			
			mthd = cls.getDeclaredMethod("createNewFactory", new Class[] {Context.class});
			mthd.invoke(null, context);
		} catch( Exception e) {
			LOG.error("Can't setup LocationFactoryFarImpl - fixes come from the platform location service");
			LocationFactory.createDefaultFactory(context);
		}
	}

	/**
	 * Only the stored preferences change here; running plugins are affected once the configuration
	 * is read again, since ReadConfigurationFile checks these values. Message 2 is posted
	 * afterwards.
	 */
	public void disablePlugins(List<String> plugins) {
		for (String plugin : plugins) {
			preferences.setBoolean(plugin, false);
		}
		notifyPluginsChanged();
	}
	
	/**
	 * Writes the same preferences as disablePlugins but posts message 3 instead of 2.
	 */
	public void disablePluginsAndDropDatabase(List<String> plugins) {
		for (String plugin : plugins) {
			preferences.setBoolean(plugin, false);
		}
		_taskProcessor.sendEmptyMessage(3);	
	}
	
	public void enablePlugins(List<String> plugins) {
		for (String plugin : plugins) {
			preferences.setBoolean(plugin, true);
		}
		notifyPluginsChanged();
	}
	
	/**
	 * An inner class, so it can reach the enclosing configuration; each alarm broadcast becomes
	 * message 1 on _taskProcessor instead of being handled in the broadcast callback.
	 */
	public class DenaliContextEngineAlarmReceiver extends BroadcastReceiver {
		private DenaliContextEngineConfiguration configuration;

		public DenaliContextEngineAlarmReceiver( ) {
			configuration = DenaliContextEngineConfiguration.this;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {			
			configuration._taskProcessor.sendEmptyMessage(1);
		}
		
	}
	
	// One configuration line: class name, "enabled" flag, then key/value pairs.
	private static final class PluginEntry {		
		public String name;
		public boolean enabled;
		public DenaliContextEnginePlugin plugin;
		public String[][] config;
		
		/**
		 * Splits on commas with no quoting, so names and values cannot contain commas, and only
		 * the enabled flag is trimmed. Example: "a.B,Enabled,k1,v1,k2" gives name "a.B", enabled
		 * true and (5 - 2) / 2 = 1 pair, k1=v1; the unpaired k2 is dropped.
		 */
		PluginEntry( String configString) {
			int idx, indexer, elemcnt;
			
			String[] elements = configString.split(",");
			this.plugin = null;
			this.name = new String( elements[0]);
			this.enabled = "enabled".equalsIgnoreCase( new String( elements[1]).trim());
			indexer = 2;
			elemcnt = (elements.length - 2) / 2;
			config = new String[elemcnt][2];
			
			for( idx = 0; idx < elemcnt; idx++, indexer += 2) {
				config[idx][0] = new String( elements[indexer]);
				config[idx][1] = new String( elements[indexer + 1]);
			}
		}
	}
}
