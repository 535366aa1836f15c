package com.qualcomm.clustering.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A place: the fixes of all stays there, their centre (the mean point) and bounds, and the stays
 * themselves as visits.
 */
public final class Cluster {
	private final List<Visit> visits = new ArrayList<Visit>();
	private final GeoBounds bounds = new GeoBounds();
	private double latitudeSum;
	private double longitudeSum;
	private int pointCount;

	void add(List<TimedLocation> stay) {
		for (TimedLocation fix : stay) {
			latitudeSum += fix.getPoint().getLatitude().getValue();
			longitudeSum += fix.getPoint().getLongitude().getValue();
			bounds.include(fix.getPoint());
			pointCount++;
		}
		visits.add(new Visit(stay.get(0).getTime(), stay.get(stay.size() - 1).getTime()));
	}

	public Iterable<Visit> getVisits() {
		return visits;
	}

	public GeoPoint getCenter() {
		return new GeoPoint(latitudeSum / pointCount, longitudeSum / pointCount);
	}

	public int getPointCount() {
		return pointCount;
	}

	public GeoBounds getBounds() {
		return bounds;
	}
}
