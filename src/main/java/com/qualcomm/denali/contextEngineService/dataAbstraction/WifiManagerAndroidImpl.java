/*
 * Holds the platform Wi-Fi service, taken from the application context, as the single engine Wi-Fi
 * manager installed by createNewManager; release drops that reference.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.content.Context;

/**
 * {@link WifiManager} on the platform Wi-Fi service.
 */
public class WifiManagerAndroidImpl extends WifiManager {

	private android.net.wifi.WifiManager platformManager;

	private WifiManagerAndroidImpl(Context context) {
		platformManager = (android.net.wifi.WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	public static void createNewManager(Context context) {
		setWifiManager(new WifiManagerAndroidImpl(context));
	}

	@Override
	protected void release() {
		platformManager = null;
	}
}
