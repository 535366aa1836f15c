package com.qualcomm.clustering.model;

/**
 * One stay at a cluster, from its first to its last fix there.
 */
public final class Visit {
	private final LocalTime start;
	private final LocalTime end;

	Visit(LocalTime start, LocalTime end) {
		this.start = start;
		this.end = end;
	}

	public LocalTime getStart() {
		return start;
	}

	public LocalTime getEnd() {
		return end;
	}
}
