/*
 * Exposes truncateTask's _taskRunTimeParam as a DurationSetting; a changed value is written to the
 * task, which is stopped and started again when the logger is running.
 */
package com.qualcomm.denali.contextEngineService;

final class PositionLogRunTimeBinding
implements PositionLogger.DurationSetting {
	
	private PositionLogger logger;
	
	PositionLogRunTimeBinding(PositionLogger logger) {
		this.logger = logger;
	}
	
	@Override
	final public long getDuration() {
		return logger.truncateTask._taskRunTimeParam;
	}
	
	
	
	@Override
	final public void setDuration(long runType) {
		if (logger.truncateTask._taskRunTimeParam != runType) {
			logger.truncateTask._taskRunTimeParam = runType;
			if (logger.running) {
				logger.truncateTask.Stop();
				logger.truncateTask.Start();
			}
		}
	}
	
	
}
