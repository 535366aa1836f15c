/*
 * Holds the position logger's location-update interval, 1800000 ms (30 minutes) by default.
 */
package com.qualcomm.denali.contextEngineService;

final class FixIntervalSetting
implements PositionLogger.DurationSetting {
	
	private PositionLogger logger;
	
	FixIntervalSetting(PositionLogger logger) {
		this.logger = logger;
		intervalMs = 1800000L;
	} 
	
	private long intervalMs;
	
	@Override
	final public long getDuration() {
		return intervalMs;
	}
	
	@Override
	final public void setDuration(long newInterval) {
		// Only a real change acts; while logging is running, updates are stopped and restarted so
		// the new interval applies.
		if (intervalMs != newInterval) {
			intervalMs = newInterval;
			if (logger.running) {
				logger.stopLocationUpdates();
				logger.startLocationUpdates();
			}
		}
	}

	
	
	
}
