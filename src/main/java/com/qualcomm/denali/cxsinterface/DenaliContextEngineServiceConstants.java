package com.qualcomm.denali.cxsinterface;

public final class DenaliContextEngineServiceConstants {
	/** Passed as the location of a query that is not limited to one point of interest. */
	public static final DenaliLocation AnyPOI = new DenaliLocation(Double.NaN, Double.NaN);

	/** Passed as the time window of a query that is not limited in time: the whole week. */
	public static final DenaliTimeWindow AnyTimeWindow = new DenaliTimeWindow(0, DenaliTimeWindow.SECONDS_PER_WEEK);

	private DenaliContextEngineServiceConstants() {
	}
}
