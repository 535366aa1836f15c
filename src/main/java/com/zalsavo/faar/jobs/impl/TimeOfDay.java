/*
 * Immutable hour-and-minute pair that JobTimeCalculator compares with the local clock to bound a
 * daily run window.
 */
package com.zalsavo.faar.jobs.impl;

public final class TimeOfDay {

  private final int hour;

  private final int minute;

  public TimeOfDay(final int hour, final int minute) {
    this.hour = hour;
    this.minute = minute;
  }

  public final int getHour() {
    return hour;
  }

  public final int getMinute() {
    return minute;
  }
}
