/*
 * Daily job that asks the Ppoi refresher to refresh. It first fires at a random moment between
 * 04:05 and 23:55 and then every 86,400,000 ms (24 hours). It does the work only when the location
 * gate allows it, and tracks RUNNING and PENDING in state around the refresher's callbacks.
 */
package com.zalsavo.faar.jobs.ppoi;

import com.zalsavo.faar.jobs.JobScheduler;
import com.zalsavo.faar.jobs.JobState;
import com.zalsavo.faar.jobs.impl.BaseJob;
import com.zalsavo.faar.jobs.impl.TimeOfDay;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.location.power.LocationRunGate;
import com.zalsavo.faar.service.ppoi.PpoiRefresher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PpoiJob extends BaseJob {
  static final Logger LOG = LoggerFactory.getLogger(PpoiJob.class);
  private PpoiRefresher ppoiRefresher;
  JobState state;
  private LocationRunGate locationRunGate;

  public PpoiJob(final JobScheduler scheduler, final PpoiRefresher ppoiRefresher,
      final LocationRunGate locationRunGate,
      final CacheStore cacheStore, final Defaults settings) {
    super(86400000L, scheduler, cacheStore, settings);
    this.ppoiRefresher = ppoiRefresher;
    this.locationRunGate = locationRunGate;
    scheduler.scheduleBetween(getName(), new TimeOfDay(4, 5), new TimeOfDay(23, 55),
      getInterval(), getIndex());
  }

  @Override
  public final void run() {
    // When the gate refuses, nothing runs and state stays as it was. ThreadJobExecutor has already
    // stored the last-run time, so the job is not overdue again for 27 hours.
    if (locationRunGate.isLocationPermitted() && locationRunGate.isRunnable()) {
      state = JobState.RUNNING;
      ppoiRefresher.refresh(new ResultCallback() {
        @Override
        public final void success(final Object object) {
          state = JobState.PENDING;
        }

        @Override
        public final void failure(final int errorCode, final String message) {
          LOG.error("Jobs UploadPPOIJob failed with error code: " + message);
          state = JobState.PENDING;
        }
      });
    }
  }

  @Override
  public final String getName() {
    return "UploadPPOIJob";
  }

  @Override
  public final JobState getState() {
    return state;
  }

}
