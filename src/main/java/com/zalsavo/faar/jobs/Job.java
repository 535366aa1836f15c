/*
 * Contract for a named, schedulable task that runs, reports state and can be stopped.
 */
package com.zalsavo.faar.jobs;

public interface Job {
  void run();
  void reschedule(long delay);
  String getName();
  JobState getState();
  boolean isReady();
  boolean isOverdue();
  void stop();
}
