package com.qualcomm.clustering.model;

/**
 * One coordinate (a latitude or a longitude) in degrees.
 */
public final class Coordinate {
	private final double value;

	public Coordinate(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
