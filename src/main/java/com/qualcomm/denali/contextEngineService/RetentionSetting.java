/*
 * Holds the position-log retention, 2592000000 ms (30 days) by default; a changed value runs
 * truncateTask at once to apply it.
 */
package com.qualcomm.denali.contextEngineService;

final class RetentionSetting
implements PositionLogger.DurationSetting {
	
	private PositionLogger logger;
	
	RetentionSetting(PositionLogger logger) {
		this.logger = logger;
		retentionMs = 2592000000L;
	} 
		
	private long retentionMs;
	
	@Override
	final public long getDuration() {
		return retentionMs;
	}
	
	@Override
	final public void setDuration(long newRetention) {
		if (retentionMs != newRetention) {
			retentionMs = newRetention;
			logger.truncateTask.Run();
		}
	}
	
	
}
