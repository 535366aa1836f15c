/*
 * Persisted retry record: a job name, which serves as the store key, and an attempt count that
 * starts at 0.
 */
package com.zalsavo.faar.jobs.retry;

public class RetryState {
  private int attempts = 0;
  private String name;

  public final int getAttempts() {
    return attempts;
  }

  public final void setAttempts(final int attempts) {
    this.attempts = attempts;
  }

  public final void setName(final String name) {
    this.name = name;
  }

  public final String getName() {
    return name;
  }
}
