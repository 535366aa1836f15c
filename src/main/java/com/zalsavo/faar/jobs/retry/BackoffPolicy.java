/*
 * Maps a retry count to the delay before the next attempt.
 */
package com.zalsavo.faar.jobs.retry;

public interface BackoffPolicy {
  public Long getDelay(int retries);
}
