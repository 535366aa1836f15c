/*
 * Turns job scheduling requests into AlarmManager alarms that wake the device and send a broadcast
 * carrying the job name, which JobExecutionReceiver listens for. Repeating alarms start either at
 * a given time or at a random moment in a daily window. That moment is picked by JobTimeCalculator
 * in the device's default time zone. Other requests are passed to the job queue or cancel the
 * job's alarm.
 */
package com.zalsavo.faar.jobs.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalsavo.faar.jobs.JobListener;
import com.zalsavo.faar.jobs.JobScheduler;
import com.zalsavo.faar.service.common.Defaults;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmJobScheduler implements JobScheduler {
  private static final Logger LOG = LoggerFactory.getLogger(AlarmJobScheduler.class);
  private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d:E:h:mm:ss a");
  private final AlarmManager alarmManager;
  private final Context context;
  private final Defaults settings;
  private final JobTimeCalculator timeCalculator;
  private JobListener jobQueue;

  public AlarmJobScheduler(final Context context, final JobListener jobQueue) {
    this.context = context;
    this.jobQueue = jobQueue;
    this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    this.settings = new Defaults();

    this.timeCalculator =
        new JobTimeCalculator(settings, TimeZone.getDefault(), new JobSchedulerHook());
  }

  private void scheduleRepeating(final String jobName, final Long at, final Long interval,
      final int index) {
    final PendingIntent pi = createPendingIntent(jobName);
    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at, interval, pi);
  }

  private PendingIntent createPendingIntent(final String jobName) {
    Intent i = new Intent();
    i.setPackage(context.getPackageName());
    i.setAction(context.getPackageName() + ".com.dorrizo.usercontext.EXECUTE_JOB");
    i.putExtra("com.dorrizo.usercontext.JOB_NAME", jobName);
    // The request code is the job name's hash, so each job gets its own PendingIntent even though
    // every intent shares one action; FLAG_CANCEL_CURRENT replaces any earlier one for that name.
    return PendingIntent.getBroadcast(context, jobName.hashCode(), i,
          PendingIntent.FLAG_CANCEL_CURRENT);
  }

  @Override
  public final void cancelJob(final String jobName) {
    // Hands the name to the queue's onError, which adds it to the pending list and tries to run
    // pending jobs.
    jobQueue.onError(jobName);
  }

  @Override
  public final void scheduleAtTime(final String jobName, final int index, final Long timeMillis,
      final Long interval) {
    scheduleRepeating(jobName, timeMillis, interval, index);
  }

  @Override
  public final void scheduleBetween(final String jobName, final TimeOfDay start,
      final TimeOfDay end, final Long interval, final int index) {
    // Example: with a 04:05–23:55 window, a call at 10:00 gives a first run between now and 23:55
    // today; a call at 02:00 gives one between 04:05 and 23:55 today.
    scheduleRepeating(
      jobName,
      Long.valueOf(timeCalculator.getRandomTimeInWindow(start, end)),
      interval, index);

  }

  @Override
  public final void scheduleEvery(final String jobName, final Long millis) {
    final Long at = System.currentTimeMillis() + millis;
    final PendingIntent pi = createPendingIntent(jobName);
    alarmManager.set(AlarmManager.RTC_WAKEUP, at, pi);
  }

  @Override
  public final void runJobNow(final String jobName) {
    final PendingIntent pi = createPendingIntent(jobName);
    alarmManager.cancel(pi);
  }
}
