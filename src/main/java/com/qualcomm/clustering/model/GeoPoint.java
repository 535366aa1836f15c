package com.qualcomm.clustering.model;

/**
 * A point on the earth, in degrees.
 */
public final class GeoPoint {
	private static final double EARTH_RADIUS_METRES = 6371000.0;

	private final Coordinate latitude;
	private final Coordinate longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = new Coordinate(latitude);
		this.longitude = new Coordinate(longitude);
	}

	public Coordinate getLatitude() {
		return latitude;
	}

	public Coordinate getLongitude() {
		return longitude;
	}

	/** Distance in metres (equirectangular, close enough at the scale of a place). */
	double distanceTo(GeoPoint other) {
		double lat1 = Math.toRadians(latitude.getValue());
		double lat2 = Math.toRadians(other.latitude.getValue());
		double x = Math.toRadians(other.longitude.getValue() - longitude.getValue()) * Math.cos((lat1 + lat2) / 2);
		double y = lat2 - lat1;
		return Math.sqrt(x * x + y * y) * EARTH_RADIUS_METRES;
	}
}
