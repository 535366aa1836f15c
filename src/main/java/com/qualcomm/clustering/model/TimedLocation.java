/*
 * Pairs a GeoPoint with a LocalTime. ClusterCollection cuts series of these into stays, and each
 * visit takes its start and end from a stay's first and last entries.
 */
package com.qualcomm.clustering.model;

/**
 * A position fix: where and when.
 */
public final class TimedLocation {
	private final GeoPoint point;
	private final LocalTime time;

	public TimedLocation(GeoPoint point, LocalTime time) {
		this.point = point;
		this.time = time;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public LocalTime getTime() {
		return time;
	}
}
