package com.qualcomm.denali.contextEngineService;

import android.content.Context;

/**
 * A plugin named in the engine's configuration file. The engine creates it by class name, then
 * calls init, setConfig and start in that order, and process whenever its alarm fires.
 */
public interface DenaliContextEnginePlugin {
	void init(Context context, DenaliDBAdapter adapter);

	/** Key/value pairs from the plugin's configuration line, untrimmed. */
	void setConfig(String[][] config);

	void start();

	void stop();

	/** Runs the work that is due; returns the next time it wants to run in epoch ms, or -1. */
	long process();
}
