/*
 * Holds jobs by name and a list of names waiting to run. Alarm broadcasts add a name through
 * onError, and each addition, or a switch of setEnabled to true, walks the list. A job runs right
 * away when isReady is false or the paused flag is set. Its name leaves the list once it is handed
 * to a fresh executor.
 */
package com.zalsavo.faar.jobs.impl;

import com.zalsavo.faar.jobs.Job;
import com.zalsavo.faar.jobs.JobListener;
import com.zalsavo.faar.jobs.JobState;
import com.zalsavo.faar.jobs.execution.JobExecutorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages jobs that are ready to run. Used by the JobManager to run jobs being triggered by the
 * JobScheduler.
 * 
 */
public class DefaultJobQueue implements JobListener {
  private static final Logger LOG = LoggerFactory.getLogger(DefaultJobQueue.class);

  private final List<String> pendingNames = new ArrayList<String>();

  private final JobExecutorFactory executor;

  private boolean paused;

  private final Map<String, Job> jobsByName;

  public DefaultJobQueue(final JobExecutorFactory executor) {
    this.executor = executor;
    this.jobsByName = new HashMap<String, Job>();
  }

  private void runPending() {
    // Make a copy so that changes to the list don't impact that iteration.
    final List<String> readyList = new ArrayList<String>(pendingNames);

    for (String job : readyList) {
      final Job curJob = jobsByName.get(job);
      if (curJob != null) {
        // Jobs that keep BaseJob's isReady (false) run at once; ProfileGenerationJob returns true
        // and so waits until BatteryStatusReceiver reports AC or USB power.
        if (paused || !curJob.isReady()) {
          runJob(curJob);
        }
      } else {
        LOG.error(String.format("Job %s does not exist", job));
        // Remove job if it does not exist.
        pendingNames.remove(job);
      }
    }
  }

  private void runJob(final Job job) {
    if (job.getState() != JobState.RUNNING) {
      // The name is removed even when the executor skips a job that is not overdue, so that job
      // waits for its next alarm.
      executor.create().execute(job);
      synchronized (pendingNames) {
        pendingNames.remove(job.getName());
      }

    }
  }

  @Override
  public final void onFinished() {
    for (final Job job : jobsByName.values()) {
      job.stop();
    }
    jobsByName.clear();
  }

  @Override
  public final void attachJob(final Job job) {
    jobsByName.put(job.getName(), job);
  }

  @Override
  public final void onError(final String jobName) {
    synchronized (pendingNames) {
      if (!pendingNames.contains(jobName)) {
        pendingNames.add(jobName);
      }
    }
    this.runPending();
  }

  @Override
  public final void setEnabled(final boolean setEnabled) {
    final boolean wasPaused = paused;
    paused = setEnabled;
    // Runs only on a false-to-true change; repeated battery broadcasts that report power again do
    // nothing.
    if (!wasPaused && setEnabled) {
      runPending();
    }
  }

}
