/*
 * Schedules named jobs at a given time, repeatedly at an interval, or between two times of day,
 * and cancels a job or runs it at once.
 */
package com.zalsavo.faar.jobs;

import com.zalsavo.faar.jobs.impl.TimeOfDay;

public interface JobScheduler {
	public void scheduleAtTime(String job, int enabledTimeoutSec, Long scheduled, Long interval);
	public void scheduleEvery(String job, Long interval);
	public void scheduleBetween(String job, TimeOfDay start, TimeOfDay end, Long interval, int enabledTimeoutSec);
	void cancelJob(String name);
	void runJobNow(String name);
}
