package com.qualcomm.denali.contextEngineService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DenaliContextEngineRecurringTask {

	public long     _taskRunTimeParam; // time of the first run, in milliseconds after midnight; -1 runs it as soon as possible
	public long     _taskRunIntervalMS; // ms between runs of this task
	public long     _taskRetryDelayMS; // if ProcessTask()'s Run() implementation returns false, then this is the ms delay before attempting a rerun
	private long     nextRunTime; 

	public static final Logger LOG = LoggerFactory.getLogger(DenaliContextEngineRecurringTask.class);
	
	public DenaliContextEngineRecurringTask() {
		this._taskRunTimeParam    = 0;  // default run time of midnight, 0 milliseconds into the day
		this._taskRunIntervalMS   = 1000*60*60*24;  // a day between runs
		this._taskRetryDelayMS    = 1000*60*60*2;   // two hours between retries
		this.nextRunTime          = -1;
	}
		
	/**
	 * Runs the task once nextRunTime has passed. It returns the next run time in epoch
	 * milliseconds, moved on by the interval on success or by the retry delay on failure.
	 */
	public long ProcessTask() {
		if( System.currentTimeMillis() > nextRunTime) {
			if( Run()) {
				nextRunTime = System.currentTimeMillis() + _taskRunIntervalMS;
			}
			else {
				nextRunTime = System.currentTimeMillis() + _taskRetryDelayMS;
			}
		}
		
		return nextRunTime;
	}
	
	public boolean Run( ) {
		LOG.error("Generic Run() called.  Did you forget to override Run() in your implementation?");
		return true;
	}
	
	public void Start() {
		if( isRunning()) {
			// already running; ignored
		}
		else {
			if( -1 == _taskRunTimeParam) {
				// 0 is already in the past, so the next ProcessTask call runs the task.
				nextRunTime = 0;
			}
			else {
				long curTimeMillisecond = System.currentTimeMillis();
				Date date = new Date(curTimeMillisecond);
				// The midnight is in the local time zone, and milliseconds are not cleared. A
				// param of 3600000 started at 14:00 gives 01:00 the next day with the daily
				// interval.
				date.setHours(0);
				date.setMinutes(0);
				date.setSeconds(0);
				nextRunTime = date.getTime() + _taskRunTimeParam;
				
				// _taskRunIntervalMS must be positive, or this loop never ends.
				while( nextRunTime < curTimeMillisecond) {
					nextRunTime = nextRunTime + _taskRunIntervalMS;
				}
			}
		}
	}
	
	// Stops future scheduling.  ProcessTask() calls will always run their tasks and report a new next run time.
	public void Stop() {
		if( !isRunning()) {
			// not running; ignored
		}
		else {
			nextRunTime = -1;
		}
	}
	
	public boolean isRunning() {
		return nextRunTime >= 0;
	}
}
