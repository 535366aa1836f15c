/*
 * Receives a job to attach to, plus finish and error notices.
 */
package com.zalsavo.faar.jobs;

public interface JobListener {
  void attachJob(Job service);
  void onFinished();
  void onError(String message);
  void setEnabled(boolean enabled);
}
