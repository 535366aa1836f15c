package com.qualcomm.denali.contextEngineService.dataAbstraction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's access to Bluetooth, one at a time: scans on request and tells its listeners of
 * devices found and of connections made and ended.
 */
public abstract class BluetoothManager {

	private static BluetoothManager theManager;

	protected final List<BluetoothListener> listeners = new CopyOnWriteArrayList<BluetoothListener>();

	protected static synchronized void setBluetoothManager(BluetoothManager manager) {
		theManager = manager;
	}

	public static synchronized BluetoothManager theBluetoothManager() {
		return theManager;
	}

	public static synchronized void close() {
		if (theManager != null) {
			theManager.release();
			theManager = null;
		}
	}

	public abstract void startScan();

	/** Lets go of what the manager holds. */
	protected abstract void release();

	public void registerListener(BluetoothListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterListener(BluetoothListener listener) {
		listeners.remove(listener);
	}
}
