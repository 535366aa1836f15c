/*
 * Collects organization place events of type AT from CampaignService and sends them to SyncService
 * on a 30-day cycle. The constructor arms that cycle through JobExecutionTracker, starting from
 * the last recorded run. A failed sync asks RetryHandler for a retry spaced by the BackoffPolicy.
 * A successful one clears the retry count, records the run time and arms the 30-day schedule
 * again. RetryStore and the tracker's cache entry are therefore the state carried between runs.
 */
package com.zalsavo.faar.jobs.place;

import com.zalsavo.faar.jobs.JobScheduler;
import com.zalsavo.faar.jobs.JobState;
import com.zalsavo.faar.jobs.impl.BaseJob;
import com.zalsavo.faar.jobs.retry.BackoffPolicy;
import com.zalsavo.faar.jobs.retry.JobExecutionTracker;
import com.zalsavo.faar.jobs.retry.RetryHandler;
import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.OrganizationPlaceEvents;
import com.zalsavo.faar.protocol.PlaceEventType;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.place.campaign.api.CampaignService;
import com.zalsavo.faar.service.place.campaign.api.SyncService;

import java.util.List;

/**
 * Triggers place state sync.
 */
public final class PlaceStateJob extends BaseJob {
  private CampaignService placeStore;
  private SyncService placeSyncer;
  private BackoffPolicy backoffPolicy;
  private RetryHandler retryHandler;

  private JobExecutionTracker executionTracker;

  /**
   * The cast applies to 1000 first, so the whole product is long; 2,592,000,000 ms is above the
   * int maximum of 2,147,483,647.
   */
  private static final Long THIRTY_DAYS_MS = (long) 1000 * 60 * 60 * 24 * 30;

  public PlaceStateJob(JobScheduler scheduler, CampaignService placeStore,
                       SyncService placeSyncer,
                       RetryHandler retryHandler, BackoffPolicy backoffPolicy,
                       JobExecutionTracker executionTracker, CacheStore cache,
                       Defaults settings) {
    super(THIRTY_DAYS_MS, scheduler, cache, settings);
    this.placeStore = placeStore;
    this.placeSyncer = placeSyncer;
    this.retryHandler = retryHandler;
    this.backoffPolicy = backoffPolicy;
    this.executionTracker = executionTracker;

    // A job with no recorded run is scheduled 30 days from now; one whose last run is more than 30
    // days old runs at once.
    executionTracker.scheduleIfDue(getName(), getIndex(), THIRTY_DAYS_MS);
  }

  @Override public final void run() {
    List<OrganizationPlaceEvent> orgEvents = placeStore.getEvents();
    OrganizationPlaceEvents consolidated = new OrganizationPlaceEvents();
    for (OrganizationPlaceEvent orgEvent : orgEvents) {
      // Compares against the enum constant's name, so getType must hold exactly the string AT;
      // events of any other type are dropped.
      if (PlaceEventType.AT.name().equals(orgEvent.getType())) {
        consolidated.getOrganizationPlaceEvents().add(orgEvent);
      }
    }

    placeSyncer.sync(consolidated, new ResultCallback() {
      public final void failure(final int failureIndex, final String message) {
        // Each failure raises the stored attempt count, so with LinearBackoff, for example,
        // successive delays are 5 s, 10 s and 15 s.
        retryHandler.scheduleRetry(getName(), getIndex(), backoffPolicy);
      }

      // Success clears the retry count and records the time that scheduleIfDue reads. A retry's
      // one-shot alarm replaced the 30-day one, so that is set again from now.
      public final void success(Object result) {
        retryHandler.resetRetry(getName());
        executionTracker.markExecuted(getName());
        executionTracker.scheduleIfDue(getName(), getIndex(), THIRTY_DAYS_MS);
      }
    });
  }

  public final String getName() {
    return "PlaceStateJob";
  }

  @Override public final JobState getState() {
    return null;
  }
}
