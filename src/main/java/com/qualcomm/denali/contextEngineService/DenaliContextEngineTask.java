/*
 * Holds the configuration built on the Denali thread and passes plugin enable and disable requests
 * to it. Start creates the configuration under this object's monitor and wakes any caller blocked
 * in waitForConfiguration, which is why every request method waits first. StartHeartbeat sets a
 * repeating wake-up alarm aimed at AlarmReceiver.
 */
package com.qualcomm.denali.contextEngineService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DenaliContextEngineTask {
	
	public static final Logger LOG = LoggerFactory.getLogger(DenaliContextEngineTask.class);
	
	
	
	private DenaliContextEngineConfiguration configuration;
	private Context context;
	
	private void waitForConfiguration() {
		try {
			synchronized (this) {
				while (configuration == null) {
					this.wait();
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public boolean DeviceReady( ) {
		return true;
	}
	
	public void OnLowMemory() {
		// nothing to release
	}
	
	public void Start( DenaliContextEngineService denaliContextEngineService, Context context) {
		this.context = context;
		if (DeviceReady()) {
			
			// Creating, reading and starting all happen while holding the monitor, so waiters see
			// either no configuration or one whose plugins have already been started.
			synchronized (this) {
				configuration = new DenaliContextEngineConfiguration(denaliContextEngineService, this.context);
				if( configuration.ReadConfigurationFile()) {
					configuration.StartPlugins();
				}
				notifyAll();
			}
		}
	}
	
	public void StartHeartbeat() {
        // Repeating wake-up alarm every fifteen minutes.
		Intent intent = new Intent( context, AlarmReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE);
		// The first alarm is also 900,000 ms away; because the alarm is inexact, the system may
		// shift each firing to batch it with other wake-ups.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 900000L, 900000L, alarmIntent);
    }
	
	public void Stop() {
		// nothing to stop
	}

	public void disablePlugins(List<String> plugins) {
		waitForConfiguration();
		configuration.disablePlugins(plugins);
	}
	
	public void disablePluginsAndDropDatabase(List<String> plugins) {
		waitForConfiguration();
		configuration.disablePluginsAndDropDatabase(plugins);	
	}
	
	public void enablePlugins(List<String> plugins) {
		waitForConfiguration();
		configuration.enablePlugins(plugins);
	}
}
