/*
 * Exposes truncateTask's run interval as a DurationSetting; a changed value restarts the task
 * while the logger is running so the new interval takes effect.
 */
package com.qualcomm.denali.contextEngineService;

final class PositionLogIntervalBinding
implements PositionLogger.DurationSetting {
	
	private PositionLogger logger;
	
	PositionLogIntervalBinding(PositionLogger logger) {
		this.logger = logger;
	}
	
	@Override
	final public long getDuration() {
		return logger.truncateTask._taskRunIntervalMS;
	}
	
	
	
	@Override
	final public void setDuration(long intervalMs) {
		if (logger.truncateTask._taskRunIntervalMS != intervalMs) {
			logger.truncateTask._taskRunIntervalMS = intervalMs;
			if (logger.running) {
				logger.truncateTask.Stop();
				logger.truncateTask.Start();
			}
		}
	}
	
	
}
