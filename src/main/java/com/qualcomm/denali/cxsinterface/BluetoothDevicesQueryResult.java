package com.qualcomm.denali.cxsinterface;

public class BluetoothDevicesQueryResult {
	public int nConfidence;
	public int nStatus;
	public int nTimeStamp;
	public BluetoothDevicesQueryResultRecord[] results = new BluetoothDevicesQueryResultRecord[0];

	public static class BluetoothDevicesQueryResultRecord {
		public String address;
		public String name;
		public int count;
	}

	/** Makes room for count records, each a new empty one that the query fills in. */
	public void setResultCount(int count) {
		results = new BluetoothDevicesQueryResultRecord[count];
		for (int i = 0; i < count; i++) {
			results[i] = new BluetoothDevicesQueryResultRecord();
		}
	}
}
