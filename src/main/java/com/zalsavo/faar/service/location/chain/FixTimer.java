/*
 * Measures chain runs: start records the wall-clock start and counts the run, and stop adds the
 * elapsed milliseconds to a running total, so each stop must follow a start.
 */
package com.zalsavo.faar.service.location.chain;

import com.zalsavo.faar.service.common.Defaults;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FixTimer {

	private static final Logger LOG = LoggerFactory.getLogger(FixTimer.class);
	
	private long count = 0;
	private long startTime;
	private long totalTime = 0;
	private final Defaults clock;

	public FixTimer(final Defaults clock) {
		this.clock = clock;
	}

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
