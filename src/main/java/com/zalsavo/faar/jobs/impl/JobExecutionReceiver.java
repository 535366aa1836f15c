/*
 * Listens for the job alarm broadcasts that AlarmJobScheduler sends and feeds the job name from
 * each one into the job queue, which queues it and tries to run pending jobs.
 */
package com.zalsavo.faar.jobs.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zalsavo.faar.jobs.JobListener;
import com.zalsavo.faar.service.LocationListener2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Broadcast receiver that takes an EXECUTE_JOB
 * alarm intent and notifies the job queue.
 * 
 */
public class JobExecutionReceiver extends BroadcastReceiver implements LocationListener2 {

  private static final Logger LOG = LoggerFactory.getLogger(JobExecutionReceiver.class);

  private final Context context;

  private final JobListener jobQueue;

  public JobExecutionReceiver(final Context context, final JobListener jobQueue) {
    this.context = context;
    this.jobQueue = jobQueue;
  }

  private String getActionName() {
    return context.getPackageName() + ".com.dorrizo.usercontext.EXECUTE_JOB";
  }

  @Override
  public final void register() {
    // From API 33 the export flag is available, and RECEIVER_NOT_EXPORTED keeps other apps'
    // broadcasts out; older versions register without it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(this, new IntentFilter(getActionName()), Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(this, new IntentFilter(getActionName()));
    }
  }

  @Override
  public final void unregister() {
    context.unregisterReceiver(this);
  }

  @Override
  public void onReceive(final Context unused, final Intent intent) {
    final String action = intent.getAction();

    if (getActionName().equals(action)) {
      // If the extra is missing the name is null, and the queue logs it as an unknown job and
      // drops it.
      final String jobName = intent.getStringExtra("com.dorrizo.usercontext.JOB_NAME");
      jobQueue.onError(jobName);
    }
  }

}
