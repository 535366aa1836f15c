/*
 * Wires the job system together and drives its lifecycle. One DefaultJobQueue is shared by the
 * alarm scheduler, the alarm receiver and the battery receiver, so alarms, power changes and
 * scheduler calls all land in the same pending list. start registers both receivers and attaches
 * the profile job; in server mode with a user application present it also attaches the user jobs
 * and reschedules retries. stop only unregisters the receivers, and a user deletion stops and
 * removes every attached job.
 */
package com.zalsavo.faar.jobs.impl;

import android.content.Context;

import com.zalsavo.faar.jobs.JobConstants;
import com.zalsavo.faar.jobs.JobListener;
import com.zalsavo.faar.jobs.JobScheduler;
import com.zalsavo.faar.jobs.clientlogs.ClientLogsJob;
import com.zalsavo.faar.jobs.content.ContentTimeTriggersJob;
import com.zalsavo.faar.jobs.execution.JobExecutorFactory;
import com.zalsavo.faar.jobs.organization.UpdateOrganizationsAndPlacesJob;
import com.zalsavo.faar.jobs.place.PlaceStateJob;
import com.zalsavo.faar.jobs.ppoi.PpoiJob;
import com.zalsavo.faar.jobs.profile.ProfileGenerationJob;
import com.zalsavo.faar.jobs.retry.JobExecutionTracker;
import com.zalsavo.faar.jobs.retry.LinearBackoff;
import com.zalsavo.faar.jobs.retry.RetryHandler;
import com.zalsavo.faar.jobs.retry.RetryStore;
import com.zalsavo.faar.jobs.userapps.UserApplicationsJob;
import com.zalsavo.faar.jobs.usersync.UserSyncJob;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.common.UserContextConfig;
import com.zalsavo.faar.service.user.UserDeletionListener;
import com.zalsavo.faar.service.user.application.UserApplicationService;
import com.dorrizo.usercontext.analytics.AnalyticsService;
import com.dorrizo.usercontext.analytics.UserContextServices;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the jobs and the receivers that trigger them. Jobs are registered again when a
 * notification arrives and cleared when the user is deleted.
 * 
 */
public class JobManager implements UserDeletionListener {

  private static final Logger LOG = LoggerFactory
      .getLogger(JobManager.class);

  private final UserApplicationService userApplications;
  private final AnalyticsService analytics;
  private final UserContextServices services;

  private final Defaults settings;
  private final JobExecutionReceiver executionReceiver;
  private final BatteryStatusReceiver batteryReceiver;
  private final UserContextConfig config;
  private final JobScheduler jobScheduler;
  private final JobListener jobQueue;
  private RetryHandler retryHandler;
  private JobExecutionTracker executionTracker;

  public JobManager(final Context context, final UserContextServices services) {
    this.services = services;
    this.settings = new Defaults();

    this.userApplications = services.getUserApplicationProcessor();
    this.analytics = services.getAnalyticsService();
    this.config = new UserContextConfig(context);

    this.jobQueue = new DefaultJobQueue(new JobExecutorFactory(context, settings));
    this.jobScheduler = new AlarmJobScheduler(context, jobQueue);
    this.executionReceiver = new JobExecutionReceiver(context, jobQueue);
    this.batteryReceiver = new BatteryStatusReceiver(context, jobQueue);

    // Job support
    new JobConstants();
    RetryStore retryStore = new RetryStore(context);
    // The retry handler and execution tracker use the same alarm scheduler as the jobs, and
    // PlaceStateJob receives both.
    retryHandler = new RetryHandler(retryStore, jobScheduler);
    executionTracker = new JobExecutionTracker(settings, services.getCacheService(), jobScheduler);
  }

  /**
   * ProfileGenerationJob's constructor schedules its daily alarm, and attachJob keys by name, so a
   * second call replaces the earlier instance in the queue.
   */
  private void registerJobs() {
    jobQueue
        .attachJob(new ProfileGenerationJob(jobScheduler,
            services.getProfilingStore(), services.getCacheService(),
            new Defaults()));
  }

  private void registerUserJobs() {
    jobQueue
        .attachJob(new ClientLogsJob(analytics, jobScheduler,
            services.getCacheService(), new Defaults()));
    jobQueue
        .attachJob(new UserSyncJob(jobScheduler,
            services.getUserService(), services.getCacheService(),
            new Defaults()));

    // ContentTimeTriggersJob is left out entirely when communications are disabled in the config.
    if (!config.isCommunicationsDisabled()) {
      jobQueue.attachJob(new ContentTimeTriggersJob(
          jobScheduler,
          services.getContentRefresher(),
          services.getCacheService(),
          new Defaults()));

    }

    jobQueue.attachJob(new UpdateOrganizationsAndPlacesJob(
        jobScheduler,
        services.getPlaceService(),
        services.getCacheService(),
        new Defaults()));

    jobQueue.attachJob(new UserApplicationsJob(jobScheduler,
        services.getUserApplicationProcessor(),
            services.getUserService(),
        services.getCacheService(),
            new Defaults()));

    jobQueue.attachJob(new PpoiJob(jobScheduler,
        services.getPpoiRefresher(),
        services.getLocationRunGate(),
        services.getCacheService(),
            new Defaults()));

    final PlaceStateJob placeStateJob = new PlaceStateJob(jobScheduler,
        services.getCampaignService(),
        services.getSyncService(),
        retryHandler, new LinearBackoff(),
        executionTracker,
        services.getCacheService(),
        new Defaults());
    // The job is registered as a sync-service callback as well as being attached to the queue.
    services.getSyncService().registerCallback(placeStateJob);
    jobQueue.attachJob(placeStateJob);
  }

  @Override
  public final void start() {
    executionReceiver.register();
    batteryReceiver.register();

    registerJobs();
    // Without server mode, or without a user application, only the profile job is attached and no
    // retries are rescheduled.
    if (config.isServerMode()) {
      if (userApplications.hasApplication()) {
        registerUserJobs();

        retryHandler.rescheduleAll();

      }
    }
  }

  @Override
  public final void stop() {
    // Attached jobs and their alarms stay in place; alarms that fire after this reach no receiver
    // here.
    executionReceiver.unregister();
    batteryReceiver.unregister();
  }

  @Override
  public void notify(UserApplication userIdentifier) {
    // Unlike start, this attaches the user jobs without checking server mode or whether an
    // application exists, and builds fresh job instances that replace those with the same names.
    registerJobs();
    registerUserJobs();
  }

  @Override
  public void userDeleted() {
    // BaseJob.stop cancels a job's alarm through the scheduler. After every job is stopped the map
    // is cleared, and names still pending are logged as unknown and dropped the next time the list
    // is walked.
    jobQueue.onFinished();
  }
}
