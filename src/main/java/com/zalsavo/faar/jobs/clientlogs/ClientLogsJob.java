/*
 * Daily job that asks the analytics service to upload the client log file. Its constructor
 * registers a repeating alarm whose first firing falls at a random time between 04:05 and 23:55.
 * The state field moves to RUNNING when an upload starts and back to PENDING when either callback
 * reports back.
 */
package com.zalsavo.faar.jobs.clientlogs;

import com.zalsavo.faar.jobs.JobScheduler;
import com.zalsavo.faar.jobs.JobState;
import com.zalsavo.faar.jobs.impl.BaseJob;
import com.zalsavo.faar.jobs.impl.TimeOfDay;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.common.Defaults;
import com.dorrizo.usercontext.analytics.AnalyticsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientLogsJob extends BaseJob {
  static final Logger LOG = LoggerFactory.getLogger(ClientLogsJob.class);
  private final AnalyticsService analytics;
  JobState state;
  /**
   * 24 × 60 × 60 × 1000 = 86,400,000 ms, which still fits in int arithmetic before it is boxed.
   */
  private static final Long INTERVAL_ONE_DAY = Long.valueOf(24 * 60 * 60 * 1000);

  public ClientLogsJob(final AnalyticsService analytics, final JobScheduler scheduler,
      final CacheStore cacheStore, final Defaults settings) {
    super(INTERVAL_ONE_DAY, scheduler, cacheStore, settings);
    this.analytics = analytics;
    scheduler.scheduleBetween(getName(), new TimeOfDay(4, 5), new TimeOfDay(23, 55),
      INTERVAL_ONE_DAY, getIndex());
  }

  @Override
  public final void run() {
    // While state stays RUNNING, DefaultJobQueue.runJob will not start this job again; state is
    // null before the first run.
    state = JobState.RUNNING;
    analytics.uploadLogFile(new ResultCallback() {
      @Override
      public final void success(final Object object) {
        state = JobState.PENDING;
      }

      @Override
      public final void failure(final int errorCode, final String message) {
        LOG.error(message);
        state = JobState.PENDING;
      }
    });

  }

  @Override
  public final String getName() {
    return "UploadClientLogsJob";
  }

  @Override
  public final JobState getState() {
    return state;
  }

}
