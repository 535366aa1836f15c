package com.qualcomm.denali.cxsinterface;

/**
 * Details of one point of interest. nStatus is 0 when one was found and 2 when no point of
 * interest contains the location asked for.
 */
public class PointOfInterestInfo {
	public static final int STATUS_FOUND = 0;
	public static final int STATUS_NOT_FOUND = 2;

	public int nStatus;
	public int nNumPoints;
	public DenaliLocation centroid;
	public DenaliBounds bounds;

	public PointOfInterestInfo(int status) {
		this.nStatus = status;
	}

	public PointOfInterestInfo(int numPoints, DenaliLocation centroid, DenaliBounds bounds) {
		this.nStatus = STATUS_FOUND;
		this.nNumPoints = numPoints;
		this.centroid = centroid;
		this.bounds = bounds;
	}

	/** Latitudes (top is the northern one) and longitudes (right is the eastern one) in degrees. */
	public static class DenaliBounds {
		public double dTop;
		public double dLeft;
		public double dBottom;
		public double dRight;

		public DenaliBounds(double top, double left, double bottom, double right) {
			this.dTop = top;
			this.dLeft = left;
			this.dBottom = bottom;
			this.dRight = right;
		}
	}

	/**
	 * One stay at a point of interest: times in epoch seconds, offsets in seconds from UTC, and
	 * the seconds into the week of the start and the end.
	 */
	public static class PointOfInterestVisit {
		public int id;
		public int startTime;
		public int startTimeOffset;
		public int startTimeOfWeek;
		public int endTime;
		public int endTimeOffset;
		public int endTimeOfWeek;

		public PointOfInterestVisit() {
		}

		public int getStartTimeOfWeek() {
			return startTimeOfWeek;
		}

		public int getEndTimeOfWeek() {
			return endTimeOfWeek;
		}
	}
}
