package com.qualcomm.denali.cxsinterface;

public class PointsOfInterestQueryResult {
	public int nConfidence;
	public int nStatus;
	public int nTimeStamp;
	public PointsOfInterestQueryResultRecord[] results = new PointsOfInterestQueryResultRecord[0];

	public static class PointsOfInterestQueryResultRecord {
		public int id;
		public int numPoints;
		public DenaliLocation Centroid;
		public DenaliLocation topLeft;
		public DenaliLocation bottomRight;

		public PointsOfInterestQueryResultRecord() {
		}
	}

	/** Makes room for count records, each a new empty one that the query fills in. */
	public void setResultCount(int count) {
		results = new PointsOfInterestQueryResultRecord[count];
		for (int i = 0; i < count; i++) {
			results[i] = new PointsOfInterestQueryResultRecord();
		}
	}
}
