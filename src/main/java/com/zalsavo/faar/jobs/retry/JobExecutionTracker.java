/*
 * Records each job's last run time in CacheStore and uses it to schedule the next run one interval
 * later, or immediately when that moment has already passed.
 */
package com.zalsavo.faar.jobs.retry;

import com.zalsavo.faar.jobs.JobScheduler;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.common.Defaults;

public final class JobExecutionTracker {
  private JobScheduler scheduler;
  private Defaults settings;
  private CacheStore cache;

  public JobExecutionTracker(Defaults settings, CacheStore cache, JobScheduler scheduler) {
    this.settings = settings;
    this.cache = cache;
    this.scheduler = scheduler;
  }

  private static String prevExecutionKey(final String jobName) {
    // The key is the job name plus a fixed suffix, so each job name gets exactly one timestamp.
    return jobName + ".prevJobExecutionTime";
  }

  public final void markExecuted(final String jobName) {
    cache.putLong(prevExecutionKey(jobName), System.currentTimeMillis());
  }

  public final void scheduleIfDue(final String jobName, int enabledTimeoutSec, Long interval) {
    Long prevExecutionTime = cache.getLong(prevExecutionKey(jobName));
    // With no record, now counts as the last run, so the first schedule lands one full interval
    // out.
    if (prevExecutionTime == null) {
      prevExecutionTime = System.currentTimeMillis();
    }

    Long nextExecutionTime = prevExecutionTime + interval;
    // Example: a last run 31 days ago with a 30-day interval gives a next time one day in the
    // past, so the job is overdue.
    boolean isJobOverdue = (nextExecutionTime <= System.currentTimeMillis());
    if (isJobOverdue) {
      // An overdue job is scheduled to run now.
      scheduler.scheduleAtTime(jobName, enabledTimeoutSec, System.currentTimeMillis(), interval);
    } else {
      scheduler.scheduleAtTime(jobName, enabledTimeoutSec, nextExecutionTime, interval);
    }
  }
}
