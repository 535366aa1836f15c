package com.qualcomm.denali.contextEngineService.dataAbstraction;

/**
 * The engine's access to Wi-Fi; one at a time.
 */
public abstract class WifiManager {

	private static WifiManager theManager;

	protected static synchronized void setWifiManager(WifiManager manager) {
		theManager = manager;
	}

	public static synchronized void close() {
		if (theManager != null) {
			theManager.release();
			theManager = null;
		}
	}

	/** Lets go of what the manager holds. */
	protected abstract void release();
}
