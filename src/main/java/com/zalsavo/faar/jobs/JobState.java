/*
 * Lifecycle states a job reports through getState.
 */
package com.zalsavo.faar.jobs;

public enum JobState {
  RUNNING,
  STOPPED,
  PENDING
}
