/*
 * Common base for the jobs: it gives each instance a sequence index, stores the time of its last
 * run in a CacheStore under "<name>_LAST_RUN", and uses that time to decide whether the job is
 * overdue. ThreadJobExecutor calls reschedule with the current time just before run, and
 * getLastRun loads the stored value lazily on first use.
 */
package com.zalsavo.faar.jobs.impl;

import com.zalsavo.faar.jobs.Job;
import com.zalsavo.faar.jobs.JobScheduler;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.common.Defaults;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseJob implements Job {
  private static final Logger LOG = LoggerFactory.getLogger(BaseJob.class);
  private static int instanceCount = 0;
  private final JobScheduler jobScheduler;
  protected final Defaults settings;
  private final CacheStore lastRunStore;
  private final Long interval;
  private Long lastRun;
  private int index;

  public BaseJob(final Long interval, final JobScheduler jobScheduler,
      final CacheStore lastRunStore, final Defaults settings) {
    this.interval = interval;
    this.jobScheduler = jobScheduler;
    synchronized (getClass()) {
      // Counter shared by all jobs; each instance gets its own index.
      index = instanceCount++;
    }
    this.lastRunStore = lastRunStore;
    this.settings = settings;
  }

  private String lastRunKey() {
    return getName() + "_LAST_RUN";
  }

  @Override
  public final void reschedule(final long time) {
    lastRun = time;
    lastRunStore.put(lastRunKey(), Long.valueOf(time));
  }

  @Override
  public boolean isReady() {
    return false;// standard case : do not defer to next wake-up
  }

  @Override
  public boolean isOverdue() {
    long timeSinceLastRun = System.currentTimeMillis() - getLastRun();
    // 97,200,000 ms is 27 hours. A job with no stored run reads 0 here and so counts as overdue,
    // while one last run 26 hours ago is skipped.
    return timeSinceLastRun > 97200000L;
  }

  @Override
  public final void stop() {
    // Goes through runJobNow, which in AlarmJobScheduler cancels this job's alarm.
    jobScheduler.runJobNow(getName());
  }

  public final long getLastRun() {
    if (lastRun == null) {
      lastRun = lastRunStore.get(lastRunKey());
      if (lastRun == null) {
        // Cached timestamp not found; assume not run before
        lastRun = Long.valueOf(0L);
      }
    }
    return lastRun;
  }

  public final long getInterval() {
    return interval;
  }

  public final int getIndex() {
    return index;
  }
}
