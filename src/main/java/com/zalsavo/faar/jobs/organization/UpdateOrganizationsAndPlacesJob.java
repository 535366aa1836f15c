/*
 * Fetches places through PlaceService on a one-day interval inside a 04:05 to 23:55 window, which
 * it registers with the scheduler when it is built. run brackets the fetchPlaces call with RUNNING
 * and PENDING; the callbacks passed to it take no action on either outcome.
 */
package com.zalsavo.faar.jobs.organization;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.zalsavo.faar.jobs.JobScheduler;
import com.zalsavo.faar.jobs.JobState;
import com.zalsavo.faar.jobs.impl.BaseJob;
import com.zalsavo.faar.jobs.impl.TimeOfDay;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.place.PlaceService;

public class UpdateOrganizationsAndPlacesJob extends BaseJob {

  private final PlaceService organizationRepository;
  /**
   * Null until the first run.
   */
  private JobState state;

  static final Logger log = LoggerFactory.getLogger(UpdateOrganizationsAndPlacesJob.class);

  public UpdateOrganizationsAndPlacesJob(JobScheduler scheduler,
                                         PlaceService placeService,
                                         CacheStore cache,
                                         Defaults settings) {
    // 86,400,000 ms; the L suffix makes the final multiplication long.
    super(24 * 60 * 60 * 1000L, scheduler, cache, settings);
    this.organizationRepository = placeService;
    scheduler.scheduleBetween(getName(), new TimeOfDay(4, 5), new TimeOfDay(23, 55),
        getInterval(), getIndex());
  }

  @Override public final void run() {
    state = JobState.RUNNING;
    organizationRepository.fetchPlaces(new ResultCallback() {
      public final void failure(final int failureIndex, final String message) {
      }

      public final void success(Object result) {
      }
    });
    // Set as soon as fetchPlaces returns, independent of either callback.
    state = JobState.PENDING;
  }

  public final String getName() {
    return "UpdateOrganizationsAndPlacesJob";
  }

  @Override public final JobState getState() {
    return state;
  }
}
