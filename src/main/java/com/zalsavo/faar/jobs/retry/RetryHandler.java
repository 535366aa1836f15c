/*
 * Keeps per-job retry counts in RetryStore and reschedules failed jobs after a delay taken from a
 * BackoffPolicy.
 */
package com.zalsavo.faar.jobs.retry;

import com.zalsavo.faar.jobs.JobScheduler;

public final class RetryHandler {
  private RetryStore store;
  private JobScheduler scheduler;

  public RetryHandler(RetryStore store,
                      JobScheduler scheduler) {
    this.store = store;
    this.scheduler = scheduler;
  }

  public final void rescheduleAll() {
    // Cancels the scheduled job for every name that has stored retry state.
    for (RetryState state : store.getValues()) {
  	  scheduler.cancelJob(state.getName());
    }
  }

  public final void resetRetry(final String jobName) {
    // Dropping the entry makes the next failure start again at attempt 1.
    store.remove(jobName);
  }

  public final void scheduleRetry(final String jobName,
                                int enabledTimeoutSec,
                                BackoffPolicy backoff) {
    RetryState state = store.getRetryState(jobName);
    if (state == null) {
      state = new RetryState();
      state.setName(jobName);
    }
    int attempts = state.getAttempts();
    attempts++;
    // Attempts are counted from 1 here, so the policy never receives 0 from this path.
    Long delay = backoff.getDelay(attempts);

    scheduler.scheduleEvery(jobName, delay);
    state.setAttempts(attempts);
    // Saved after scheduling, keyed by the name set when the state was created.
    store.saveRetryState(state);
  }
}
