/*
 * Delays grow by 5,000 ms per retry, e.g. 3 gives 15,000; 0 and 1 both give 5,000.
 */
package com.zalsavo.faar.jobs.retry;

public final class LinearBackoff implements BackoffPolicy {
  private static final Long BASE_DELAY_MS = (long)(5000);

  public final Long getDelay(int retries) {
    return (retries == 0 ? BASE_DELAY_MS : retries * BASE_DELAY_MS);
  }
}
