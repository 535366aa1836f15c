/*
 * Hands out a new ThreadJobExecutor on every create call, giving each the same context and
 * settings, so each job run gets its own thread field.
 */
package com.zalsavo.faar.jobs.execution;

import android.content.Context;

import com.zalsavo.faar.service.common.Defaults;

/**
 * Creates the executor used for each job run.
 */
public final class JobExecutorFactory {

  private final Context context;

  private final Defaults settings;

  public JobExecutorFactory(final Context context, final Defaults settings) {
    this.context = context;
    this.settings = settings;
  }

  public final JobExecutor create() {
    return new ThreadJobExecutor(context, settings);
  }

}
