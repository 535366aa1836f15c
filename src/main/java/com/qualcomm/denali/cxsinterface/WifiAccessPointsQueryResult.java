package com.qualcomm.denali.cxsinterface;

public class WifiAccessPointsQueryResult {
	public int nConfidence;
	public int nStatus;
	public int nTimeStamp;
	public WifiAccessPointsQueryResultRecord[] results = new WifiAccessPointsQueryResultRecord[0];

	public static class WifiAccessPointsQueryResultRecord {
		public String address;
		public String SSID;
		public int count;
	}

	/** Makes room for count records, each a new empty one that the query fills in. */
	public void setResultCount(int count) {
		results = new WifiAccessPointsQueryResultRecord[count];
		for (int i = 0; i < count; i++) {
			results[i] = new WifiAccessPointsQueryResultRecord();
		}
	}
}
