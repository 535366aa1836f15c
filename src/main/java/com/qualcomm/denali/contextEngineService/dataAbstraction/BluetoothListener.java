package com.qualcomm.denali.contextEngineService.dataAbstraction;

public interface BluetoothListener {
	enum ConnectionState {
		CONNECTED, DISCONNECTED
	}

	void onConnectionStateChanged(ConnectionState connectionState, String deviceAddress);

	/** A device seen by a scan, with its signal level in dBm. */
	void onDeviceFound(String deviceAddress, String deviceName, short scanLevel);
}
