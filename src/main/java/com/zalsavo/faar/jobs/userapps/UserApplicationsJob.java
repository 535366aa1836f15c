/*
 * Daily job that loads the user's applications through the application service and reacts only in
 * the callbacks. Failures are logged by message, and a non-empty list whose first entry is invalid
 * leads to a sync callback being added on the user store. run returns as soon as loadApplications
 * returns, and the job reports no state.
 */
package com.zalsavo.faar.jobs.userapps;

import com.zalsavo.faar.jobs.JobScheduler;
import com.zalsavo.faar.jobs.JobState;
import com.zalsavo.faar.jobs.impl.BaseJob;
import com.zalsavo.faar.jobs.impl.TimeOfDay;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.user.UserSync;
import com.zalsavo.faar.service.user.application.UserApplicationService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the user's applications once a day and re-syncs the user when the first one is not
 * valid.
 */
public class UserApplicationsJob extends BaseJob {
  static final Logger LOG = LoggerFactory.getLogger(UserApplicationsJob.class);
  private final UserApplicationService applicationStore;
  private final UserSync userStore;

  public UserApplicationsJob(final JobScheduler scheduler,
      final UserApplicationService applicationStore,
      final UserSync userStore,
      final CacheStore cacheStore,
      final Defaults settings) {
    super(86400000L, scheduler, cacheStore, settings);
    this.applicationStore = applicationStore;
    this.userStore = userStore;
    // Scheduled at construction: first run at a random point between 04:05 and 23:55, then every
    // 86,400,000 ms.
    scheduler.scheduleBetween(getName(), new TimeOfDay(4, 5), new TimeOfDay(23, 55),
        getInterval(), getIndex());
  }

  @Override
  public final void run() {
    applicationStore.loadApplications(new ResultCallback() {
      @Override
      public final void success(final Object object) {
        // The result is cast without a check. Only the first application's validity is looked at,
        // and an empty list is skipped.
        final List<UserApplication> apps = (List<UserApplication>) object;
        if (!apps.isEmpty() && !apps.get(0).isValid()) {
          // The registered callback ignores success and logs only the message on failure; the
          // error code is dropped.
          userStore.addSyncCallback(new ResultCallback() {
            @Override
            public final void success(final Object object) {
            }

            @Override
            public final void failure(final int errorCode, final String message) {
              LOG.error(message);
            }
          });
        }
      }

      @Override
      public final void failure(final int errorCode, final String message) {
        LOG.error(message);
      }
    });
  }

  @Override
  public final String getName() {
    return "GetUserApplicationsJob";
  }

  @Override
  public final JobState getState() {
    // A null state never equals RUNNING, so DefaultJobQueue.runJob never holds this job back as
    // already running.
    return null;
  }
}
