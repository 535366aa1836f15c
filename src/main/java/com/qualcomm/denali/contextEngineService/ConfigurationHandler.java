package com.qualcomm.denali.contextEngineService;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the configuration's work on the thread that created it (the Denali thread): message 1
 * processes the plugins, 2 reconfigures them, 3 reconfigures them over a dropped database.
 */
final class ConfigurationHandler extends Handler {

	private final DenaliContextEngineConfiguration configuration;

	ConfigurationHandler(DenaliContextEngineConfiguration configuration) {
		super();
		this.configuration = configuration;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			configuration.ProcessPlugins();
			break;
		case 2:
			configuration.Reconfigure();
			break;
		case 3:
			configuration.ReconfigureAndDropDatabase();
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
