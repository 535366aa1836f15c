package com.zalsavo.faar.service.location.geofence;

import com.zalsavo.faar.protocol.GeoFencePolygon;
import com.zalsavo.faar.protocol.Location;
import com.zalsavo.faar.protocol.Place;
import com.zalsavo.faar.service.location.LocationFix;

public final class GeoFenceChecker {
	
	private final CircleChecker circleChecker;
	private final PolygonMath polygonMath;

	public GeoFenceChecker(final CircleChecker circleChecker, final PolygonMath polygonMath) {
		this.circleChecker = circleChecker;
		this.polygonMath = polygonMath;
	}

	/** returns size of fence: the polygon's size, or twice the circle's radius. */
	public final float getFenceSize(final Place place) {
		// A place with no polygon is assumed to have a circle; the circle size is its diameter, so
		// a 150 radius gives 300.
		return place.getGeoFencePolygon() != null ? polygonMath.sizeOf(place.getGeoFencePolygon())
				: place.getGeoFenceCircle().getRadius() * 2;
	}

	/** distance from the fix to the place's fence */
	public final float distanceTo(final Place place, final LocationFix coord) {
		float distance;
		if (place.getGeoFencePolygon() != null) {
			distance = distanceTo(place.getGeoFencePolygon(), coord);
		} else {
			distance = circleChecker.distanceTo(place.getGeoFenceCircle(), coord);
		}
		return distance;
	}

	/**
	 * distance to the nearest edge of the polygon, found by projecting the point onto each segment
	 */
	private float distanceTo(final GeoFencePolygon poly, final LocationFix coord) {
		// Starts at the largest float so the first segment's distance always replaces it through
		// Math.min.
		float distance = Float.MAX_VALUE;

		final int pointCount = poly.numberOfPoints();

		// sanity check
		if (pointCount <= 1) {
			// Fewer than two points give no segment, so the distance is 0 rather than
			// Float.MAX_VALUE.
			distance = 0;
		} else {

			// removal of the last element to remove special case
			int pointIndex = pointCount;
			// The modulo on the segment end already closes the ring, so a repeated closing point
			// would only add a zero-length segment.
			if (poly.getLocationAtIndex(0).equals(poly.getLocationAtIndex(pointCount - 1))) {
				--pointIndex;
			}

			// Only one distinct point is left once the closing point is dropped, so the distance
			// is 0 here as well.
			if (pointIndex > 1) {

				// loop through all points in the polygon
				for (int i = 0; i < pointIndex; ++i) {

					// points of the current segment we're looking at
					final Location p1 = poly.getLocationAtIndex(i);
					final Location p2 = poly.getLocationAtIndex((i + 1) % pointIndex);

					final double p2LatMinusP1Lat = p2.getLatitude() - p1.getLatitude();
					final double p2LngMinusP1Lng = p2.getLongitude() - p1.getLongitude();

					float dist;

					// A zero-length segment would divide by zero in the projection, so the
					// distance to its single point is used instead.
					if (p2LatMinusP1Lat == 0 && p2LngMinusP1Lng == 0) {
						final LocationFix pointA = new LocationFix();
						pointA.setLatitude(p1.getLatitude());
						pointA.setLongitude(p1.getLongitude());
						dist = (polygonMath.getDistanceCalculator().distanceBetween(pointA, coord));
					} else {

						// position of the projection of the point along the segment
						final double u = ((coord.getLatitude() - p1.getLatitude()) * (p2LatMinusP1Lat) + (coord.getLongitude() - p1
								.getLongitude()) * (p2LngMinusP1Lng))
								/ (p2LatMinusP1Lat * p2LatMinusP1Lat + p2LngMinusP1Lng * p2LngMinusP1Lng);

						Location p;
						// u outside 0..1 falls beyond an end, so the projection is clamped to that
						// end point.
						if (u < 0) {
							p = p1;
						} else if (u > 1) {
							p = p2;
						} else {
							p = new Location();
							p.setLatitude(p1.getLatitude() + u * (p2LatMinusP1Lat));
							p.setLongitude(p1.getLongitude() + u * (p2LngMinusP1Lng));
						}

						// distance to the nearest point of this segment
						final LocationFix pointP = new LocationFix();
						pointP.setLatitude(p.getLatitude());
						pointP.setLongitude(p.getLongitude());
						dist = (polygonMath.getDistanceCalculator().distanceBetween(pointP, coord));
					}
					distance = Math.min(distance, dist);
				}
			} else {
				distance = 0;
			}
		}

		return distance;
	}

	/**
	 * Returns whether the coordinate is inside the place's fence (ray casting for polygons).
	 */
	public final boolean isInside(final Place place, final LocationFix coord) {
		final boolean isInside;
		if (place.getGeoFencePolygon() != null) {
			final GeoFencePolygon polygon = place.getGeoFencePolygon();
			final int pointCount = polygon.numberOfPoints();
			final double[] pointsLat = polygon.retreiveLatitudes();
			final double[] pointsLng = polygon.retreiveLongitudes();
			final double locationLat = coord.getLatitude();
			final double locationLng = coord.getLongitude();
			int i;
			int j;
			boolean c = false;
			for (i = 0, j = pointCount - 1; i < pointCount; j = i++) {

				// One side uses < and the other >=, so an edge whose vertex lies exactly on the
				// ray is counted once. This also makes the two longitudes differ, so the division
				// below cannot be by zero.
				if (((pointsLng[i] < locationLng && pointsLng[j] >= locationLng) || (pointsLng[j] < locationLng && pointsLng[i] >= locationLng))
						&& (pointsLat[i] <= locationLat || pointsLat[j] <= locationLat)) {
					// Crossings are counted on the side of lower latitude. An odd count means the
					// location is inside.
					if (pointsLat[i]
							+ (locationLng - pointsLng[i]) / (pointsLng[j] - pointsLng[i]) * (pointsLat[j] - pointsLat[i]) < locationLat) {
						if (!c) {
							c = true;
						} else {
							c = false;
						}
					}
				}
			}
			isInside = c;
		} else {
			isInside = circleChecker.isInside(place.getGeoFenceCircle(), coord);
		}
		return isInside;
	}
}
