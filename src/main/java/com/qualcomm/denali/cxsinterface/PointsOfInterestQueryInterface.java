/*
 * Declares the engine's point-of-interest queries, whose answers come back as PointOfInterestInfo
 * or PointsOfInterestQueryResult records.
 */
package com.qualcomm.denali.cxsinterface;

public interface PointsOfInterestQueryInterface {
	PointOfInterestInfo GetPointOfInterestDetails(DenaliLocation location);

	PointsOfInterestQueryResult GetTopPointsOfInterest(DenaliTimeWindow timeSpan, int contactId, int flags, int numResults);

	void deleteData();
}
