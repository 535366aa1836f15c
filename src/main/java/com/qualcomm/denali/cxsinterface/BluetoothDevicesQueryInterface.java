/*
 * Ranks Bluetooth devices for a place and week time window by times connected or scanned.
 */
package com.qualcomm.denali.cxsinterface;

public interface BluetoothDevicesQueryInterface {
	BluetoothDevicesQueryResult GetTopBluetoothDevicesByTimesConnected(DenaliLocation POI, DenaliTimeWindow time, int N);

	BluetoothDevicesQueryResult GetTopBluetoothDevicesByTimesScanned(DenaliLocation POI, DenaliTimeWindow time, int N);
}
