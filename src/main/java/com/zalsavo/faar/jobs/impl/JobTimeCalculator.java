package com.zalsavo.faar.jobs.impl;

import com.zalsavo.faar.service.common.Defaults;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Calculates run times for jobs.
 * 
 */
public final class JobTimeCalculator {
  private final TimeZone timeZone;
  private final Defaults settings;

  public JobTimeCalculator(final Defaults settings, final TimeZone timeZone,
      final JobSchedulerHook hook) {
    this.settings = settings;
    this.timeZone = timeZone;
  }

  /**
   * Returns the next occurrence of the given time of day in the local timezone, with minute
   * granularity.
   * 
   * @param start
   *          the time of day
   * @return the time in milliseconds since the epoch
   */
  private long getNextTimeInWindow(final TimeOfDay start) {

    final int hour = start.getHour();
    final int minute = start.getMinute();
    final Calendar calendar = new GregorianCalendar(timeZone);
    calendar.setTimeInMillis(System.currentTimeMillis());
    final int currHour = calendar.get(Calendar.HOUR_OF_DAY);
    final int currMin = calendar.get(Calendar.MINUTE);

    // Equal hour and minute count as passed. At 10:30 with 04:05 the result is 04:05 tomorrow, and
    // at exactly 04:05 it is also tomorrow.
    if (currHour > hour) {
      // tomorrow
      calendar.add(Calendar.DATE, 1);
    } else if (currHour == hour && currMin >= minute) {
      // still tomorrow
      calendar.add(Calendar.DATE, 1);
    }

    // Hour and minute are set after the day shift, so the shifted date is kept.
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.HOUR_OF_DAY, hour);

    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }

  private boolean isInWindow(final TimeOfDay start) {

    final Calendar calendar = new GregorianCalendar(timeZone);
    calendar.setTimeInMillis(System.currentTimeMillis());
    final int currHour = calendar.get(Calendar.HOUR_OF_DAY);
    final int currMin = calendar.get(Calendar.MINUTE);

    return (currHour > start.getHour() || (currHour == start.getHour() && currMin >= start
        .getMinute()));
  }

  /**
   * Returns a random time between the next occurrence of start and the next occurrence of end;
   * when the current time is already inside the window, between now and end.
   * 
   * @param start
   * @param end
   * @return a Long representing the next run
   */
  public final long getRandomTimeInWindow(final TimeOfDay start, final TimeOfDay end) {

    long then = getNextTimeInWindow(start);
    final long end_time = getNextTimeInWindow(end);

    // Now is inside the window when start has passed today and end has not.
    boolean isInWindow = isInWindow(start) && !isInWindow(end);

    if (isInWindow) {
      // At 12:00 with 04:05-23:55, the run falls between now and 23:55 today. At 02:00 it falls
      // between 04:05 and 23:55 today.
      then = System.currentTimeMillis();
    }

    // Math.random is in [0,1), so the result is at or after then and before end_time.
    return (long) (then + Math.random() * (end_time - then));

  }

}
