/*
 * Runs profile generation synchronously on the executor's thread. It marks state RUNNING before
 * and PENDING after, whether generateProfiles returns or throws an Exception.
 */
package com.zalsavo.faar.jobs.profile;

import com.zalsavo.faar.jobs.JobScheduler;
import com.zalsavo.faar.jobs.JobState;
import com.zalsavo.faar.jobs.impl.BaseJob;
import com.zalsavo.faar.jobs.impl.TimeOfDay;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.profiling.ProfilingStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Daily job that asks the profiling store to generate profiles.
 */
public class ProfileGenerationJob extends BaseJob {

  private static final Logger LOG = LoggerFactory.getLogger(ProfileGenerationJob.class);

  private JobState state;

  private final ProfilingStore profileGenerator;

  public ProfileGenerationJob(final JobScheduler scheduler,
      final ProfilingStore profileGenerator, final CacheStore cacheStore,
      final Defaults settings) {
    super(86400000L, scheduler, cacheStore, settings);
    this.profileGenerator = profileGenerator;
    // The first alarm falls at a random time between 04:05 and 23:55, then repeats every 24 hours.
    scheduler.scheduleBetween(getName(), new TimeOfDay(4, 5), new TimeOfDay(23, 55),
      getInterval(), getIndex());
  }

  @Override
  public final void run() {
    state = JobState.RUNNING;
    try {
      profileGenerator.generateProfiles();
    } catch (final Exception exception) {
      LOG.error("ProfileGenerationJob failed", exception);
    }
    state = JobState.PENDING;
  }

  @Override
  public final String getName() {
    return "ProfileGenerationJob";
  }

  @Override
  public final JobState getState() {
    return state;
  }

  @Override
  public final boolean isReady() {
    return true;
  }

}
