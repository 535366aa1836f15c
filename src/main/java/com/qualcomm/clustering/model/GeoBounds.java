package com.qualcomm.clustering.model;

/**
 * The smallest latitude/longitude box around a set of points: top and bottom are the largest and
 * smallest latitude, left and right the smallest and largest longitude.
 */
public final class GeoBounds {
	private double top = -Double.MAX_VALUE;
	private double left = Double.MAX_VALUE;
	private double bottom = Double.MAX_VALUE;
	private double right = -Double.MAX_VALUE;

	void include(GeoPoint point) {
		double lat = point.getLatitude().getValue();
		double lon = point.getLongitude().getValue();
		top = Math.max(top, lat);
		bottom = Math.min(bottom, lat);
		left = Math.min(left, lon);
		right = Math.max(right, lon);
	}

	public Coordinate getTop() {
		return new Coordinate(top);
	}

	public Coordinate getLeft() {
		return new Coordinate(left);
	}

	public Coordinate getBottom() {
		return new Coordinate(bottom);
	}

	public Coordinate getRight() {
		return new Coordinate(right);
	}
}
