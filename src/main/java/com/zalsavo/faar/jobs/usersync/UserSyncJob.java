/*
 * Runs the user sync as a scheduled job: the constructor gives the base job a one-day interval
 * (86400000 ms) and registers the job to run between 04:05 and 23:55. Each run marks the state
 * RUNNING, syncs, and returns it to PENDING.
 */
package com.zalsavo.faar.jobs.usersync;

import com.zalsavo.faar.jobs.JobScheduler;
import com.zalsavo.faar.jobs.JobState;
import com.zalsavo.faar.jobs.impl.BaseJob;
import com.zalsavo.faar.jobs.impl.TimeOfDay;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.user.UserSync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Syncs the user once a day.
 */
public class UserSyncJob extends BaseJob {
  static final Logger LOG = LoggerFactory.getLogger(UserSyncJob.class);
  private final UserSync userSync;
  /**
   * Null until the first run.
   */
  private JobState state;

  public UserSyncJob(final JobScheduler scheduler, final UserSync userSync,
      final CacheStore cacheStore, final Defaults settings) {
    super(86400000L, scheduler, cacheStore, settings);
    this.userSync = userSync;
    scheduler.scheduleBetween(getName(), new TimeOfDay(4, 5), new TimeOfDay(23, 55),
        getInterval(), getIndex());
  }

  @Override
  public final void run() {
    state = JobState.RUNNING;
    try {
      userSync.sync();
    } catch (final Exception exception) {
      LOG.error("UserSyncJob failed", exception);
    }
    state = JobState.PENDING;
  }

  @Override
  public final String getName() {
    return "UserSyncJob";
  }

  @Override
  public final JobState getState() {
    return state;
  }
}
