package com.qualcomm.clustering.model;

/**
 * A moment in epoch seconds with the local time zone's offset from UTC, in seconds.
 */
public final class LocalTime {
	private final int seconds;
	private final int offset;

	public LocalTime(int seconds, int offset) {
		this.seconds = seconds;
		this.offset = offset;
	}

	public int getSeconds() {
		return seconds;
	}

	public int getOffset() {
		return offset;
	}
}
