package com.zalsavo.faar.service.location.chain;

import com.zalsavo.faar.service.common.Defaults;

import a.a.b_2;
import a.a.c;

public class FixTimer {

	private static final b_2 LOG = c.a(FixTimer.class);
	
	private long count = 0;
	private long startTime;
	private long totalTime = 0;
	private final Defaults clock;

	public FixTimer(final Defaults clock) {
		this.clock = clock;
	}

	/**
	 * Each run is counted, and totalTime adds the milliseconds between start and the following
	 * stop.
	 */
	public final void start() {
		this.startTime = System.currentTimeMillis();
		++this.count;
	}

	public final void stop() {
		final long diff;
		diff = System.currentTimeMillis() - this.startTime;
		this.totalTime += diff;
	}
}
