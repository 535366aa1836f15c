/*
 * Registers one receiver at construction for found-device and ACL connect and disconnect
 * broadcasts, passing each to every listener; createNewManager installs the instance as the shared
 * manager, and BluetoothManager.close calls release to unregister the receiver.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link BluetoothManager} on the platform adapter: a scan is a discovery, whose found devices
 * and whose ACL connection broadcasts go to the listeners.
 */
public class BluetoothManagerAndroidImpl extends BluetoothManager {

	public static final Logger LOG = LoggerFactory.getLogger(BluetoothManagerAndroidImpl.class);

	/**
	 * Kept so release unregisters from the same context the receiver was registered on.
	 */
	private final Context context;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a device reach no listener.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device == null) {
				return;
			}
			String action = intent.getAction();
			// The copy-on-write list lets listeners register or unregister during this loop
			// without disturbing it.
			for (BluetoothListener listener : listeners) {
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					// Short.MIN_VALUE is reported when the broadcast carries no signal level.
					short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
					listener.onDeviceFound(device.getAddress(), device.getName(), rssi);
				} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
					listener.onConnectionStateChanged(BluetoothListener.ConnectionState.CONNECTED, device.getAddress());
				} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
					listener.onConnectionStateChanged(BluetoothListener.ConnectionState.DISCONNECTED, device.getAddress());
				}
			}
		}
	};

	private BluetoothManagerAndroidImpl(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		context.registerReceiver(receiver, filter);
	}

	public static void createNewManager(Context context) {
		setBluetoothManager(new BluetoothManagerAndroidImpl(context));
	}

	@Override
	public void startScan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter, or with it turned off, no scan starts; results come later as found
		// broadcasts.
		if (adapter == null || !adapter.isEnabled()) {
			LOG.warn("Bluetooth is off or missing: no scan");
			return;
		}
		// A discovery already running is left as it is, not restarted.
		if (!adapter.isDiscovering()) {
			adapter.startDiscovery();
		}
	}

	@Override
	protected void release() {
		context.unregisterReceiver(receiver);
	}
}
