package com.zalsavo.faar.jobs.execution;

import com.zalsavo.faar.jobs.Job;

/**
 * Runs a job without blocking the caller.
 */
public interface JobExecutor {

  /**
   * Execute the specified job in a non-blocking way.
   * 
   * @param job
   *          the job to run
   */
  void execute(Job job);

}
