/*
 * Refreshes content through ContentRefresher on a one-day interval, inside a 00:05 to 06:00 window
 * that it registers with the scheduler as soon as it is built. run marks the job RUNNING and hands
 * a callback to refresh; either outcome sets it back to PENDING, and failures are logged.
 * isOverdue measures the time since BaseJob's last run against 18 hours.
 */
package com.zalsavo.faar.jobs.content;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.zalsavo.faar.jobs.JobScheduler;
import com.zalsavo.faar.jobs.JobState;
import com.zalsavo.faar.jobs.impl.BaseJob;
import com.zalsavo.faar.jobs.impl.TimeOfDay;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.content.ContentRefresher;
import com.zalsavo.faar.service.common.Defaults;

public class ContentTimeTriggersJob extends BaseJob {
  static final Logger log = LoggerFactory.getLogger(ContentTimeTriggersJob.class);
  private final ContentRefresher contentRepository;
  /**
   * Null until run is first called, so getState returns null before then.
   */
  JobState state;

  /**
   * 86,400,000 ms; the int product fits below the int limit before the widening cast.
   */
  private static final Long ONE_DAY_MS = (long)(1000 * 60 * 60 * 24);

  public ContentTimeTriggersJob(JobScheduler scheduler,
                                ContentRefresher contentRepository,
                                CacheStore cache,
                                Defaults settings) {
    super(ONE_DAY_MS, scheduler, cache, settings);
    this.contentRepository = contentRepository;

    // Registering here means building the job is enough to schedule it; getIndex() fills the
    // enabledTimeoutSec argument.
    scheduler.scheduleBetween(getName(),
        new TimeOfDay(0, 5), new TimeOfDay(6, 0), ONE_DAY_MS, getIndex());
  }

  @Override public final void run() {
    state = JobState.RUNNING;
    contentRepository.refresh(new ResultCallback() {
      public final void failure(final int failureIndex, final String message) {
        log.error(message);
        state = JobState.PENDING;
      }

      public final void success(Object result) {
        state = JobState.PENDING;
      }
    });
  }

  public final String getName() {
    return "ContentTimeTriggersJob";
  }

  @Override public final JobState getState() {
    return state;
  }

  @Override public final boolean isOverdue() {
    // 18 hours is 64,800,000 ms, so a job last run 19 hours ago counts as overdue even though its
    // interval is a full day.
    return (System.currentTimeMillis() - getLastRun() > 18 * 60 * 60 * 1000);
  }
}
