package com.fenrirel.util;

/**
 * A span of time within a week, counted in minutes from the start of the week.
 */
public class TimeWindowInWeek {
    private int startMinuteIntoWeek;
    private int durationMinutes;

    public int getStartMinuteIntoWeek() {
        return startMinuteIntoWeek;
    }

    public void setStartMinuteIntoWeek(final int startMinuteIntoWeek) {
        this.startMinuteIntoWeek = startMinuteIntoWeek;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public void setDurationMinutes(final int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }
}
