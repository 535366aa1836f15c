/*
 * DefaultJobQueue gets a fresh executor from the factory for each run, so thread is null on the
 * first execute and an overdue job starts on a new thread named after it. The work then happens in
 * run, which holds this executor's monitor and a wake lock tagged with the job name for the whole
 * run.
 */
package com.zalsavo.faar.jobs.execution;

import android.content.Context;

import com.zalsavo.faar.jobs.Job;
import com.zalsavo.faar.service.WakeLockHolder;
import com.zalsavo.faar.service.common.Defaults;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes a job on its own thread while holding a wake lock. Jobs that are not overdue are
 * skipped.
 */
public class ThreadJobExecutor implements JobExecutor, Runnable {

  private static final Logger LOG = LoggerFactory.getLogger(ThreadJobExecutor.class);

  private final Context context;

  private final Defaults settings;

  private Job job;

  private Thread thread;

  private WakeLockHolder jobRunner;

  public ThreadJobExecutor(final Context context, final Defaults settings) {
    this.context = context;
    this.settings = settings;
  }

  @Override
  public final void execute(final Job job) {
    this.job = job;

    if (job.isOverdue()) {
      if (thread == null) {
        thread = new Thread(this, job.getName());
        thread.start();
      }
    }
  }

  @Override
  public void run() {
    synchronized (this) {
      jobRunner = new WakeLockHolder(context, job.getName());
      jobRunner.acquire();
      try {
        // Storing the start time first means a job that throws still counts as run when isOverdue
        // is next checked.
        job.reschedule(System.currentTimeMillis());
        job.run();
      } catch (Throwable e) {
        LOG.error("Job execution failed: " + job.getName(), e);
      } finally {
        jobRunner.release();
      }
    }
  }
}
