package com.qualcomm.clustering.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Finds the places where time is spent in a time-ordered series of fixes.
 * <p>
 * First the series is cut into stays: runs of consecutive fixes that each lie within
 * {@link #RADIUS_METRES} of the run's mean point. A run of a single fix is a place passed
 * through, not a stay. Then each stay joins the cluster whose centre lies within
 * {@link #RADIUS_METRES} of the stay's mean point, or starts a new one, so that each cluster is a
 * place and each of its stays one visit. Clusters are numbered by their number of fixes, the
 * largest first.
 */
public final class ClusterCollection {
	/** The radius of a place. */
	public static final double RADIUS_METRES = 100.0;

	private final List<Cluster> clusters = new ArrayList<Cluster>();

	public void clusterLocations(Iterator<TimedLocation> locations) {
		List<TimedLocation> stay = new ArrayList<TimedLocation>();
		double latitudeSum = 0;
		double longitudeSum = 0;
		while (locations.hasNext()) {
			TimedLocation fix = locations.next();
			if (!stay.isEmpty()) {
				GeoPoint mean = new GeoPoint(latitudeSum / stay.size(), longitudeSum / stay.size());
				if (mean.distanceTo(fix.getPoint()) > RADIUS_METRES) {
					addStay(stay);
					stay = new ArrayList<TimedLocation>();
					latitudeSum = 0;
					longitudeSum = 0;
				}
			}
			stay.add(fix);
			latitudeSum += fix.getPoint().getLatitude().getValue();
			longitudeSum += fix.getPoint().getLongitude().getValue();
		}
		addStay(stay);
		Collections.sort(clusters, new Comparator<Cluster>() {
			@Override
			public int compare(Cluster a, Cluster b) {
				return b.getPointCount() - a.getPointCount();
			}
		});
	}

	private void addStay(List<TimedLocation> stay) {
		if (stay.size() < 2) {
			return;
		}
		double latitudeSum = 0;
		double longitudeSum = 0;
		for (TimedLocation fix : stay) {
			latitudeSum += fix.getPoint().getLatitude().getValue();
			longitudeSum += fix.getPoint().getLongitude().getValue();
		}
		GeoPoint mean = new GeoPoint(latitudeSum / stay.size(), longitudeSum / stay.size());
		Cluster nearest = null;
		double nearestDistance = RADIUS_METRES;
		for (Cluster cluster : clusters) {
			double distance = cluster.getCenter().distanceTo(mean);
			if (distance <= nearestDistance) {
				nearest = cluster;
				nearestDistance = distance;
			}
		}
		if (nearest == null) {
			nearest = new Cluster();
			clusters.add(nearest);
		}
		nearest.add(stay);
	}

	public int getClusterCount() {
		return clusters.size();
	}

	public Cluster getCluster(int index) {
		return clusters.get(index);
	}
}
