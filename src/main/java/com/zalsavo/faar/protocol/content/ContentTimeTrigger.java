/*
 * Extends a time event with a calendar date, a time of day and a campaign id, and defines
 * equality, hashing and a readable form over those fields plus the inherited organization id.
 */
package com.zalsavo.faar.protocol.content;

import com.zalsavo.faar.protocol.TimeEvent;

import java.util.Objects;

/**
 * A time event of a campaign at a local date and time; the month is zero-based as in Calendar.
 * Its hash code is the request code of its alarm.
 */
public class ContentTimeTrigger extends TimeEvent {
    private int year;
    /**
     * Zero-based: 0 is the first month and 11 the last.
     */
    private int month;
    private int dayOfMonth;
    private int hour;
    private int minute;
    private String campaignId;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ContentTimeTrigger other = (ContentTimeTrigger) obj;
        // The inherited event time and random interval take no part, so two triggers that differ
        // only in those are equal; the getClass check keeps a trigger unequal to a plain
        // TimeEvent.
        return year == other.year && month == other.month && dayOfMonth == other.dayOfMonth && hour == other.hour
                && minute == other.minute && Objects.equals(campaignId, other.campaignId)
                && Objects.equals(getOrganizationId(), other.getOrganizationId());
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals; a trigger changed after being hashed gets a
        // different code.
        return Objects.hash(year, month, dayOfMonth, hour, minute, campaignId, getOrganizationId());
    }

    @Override
    public String toString() {
        // Adds one to the month for display: month 0, day 5, hour 9 and minute 7 print as "Y-1-5
        // 9:7" for year Y, without zero padding.
        return "ContentTimeTrigger [campaignId=" + campaignId + ", organizationId=" + getOrganizationId() + ", "
                + year + "-" + (month + 1) + "-" + dayOfMonth + " " + hour + ":" + minute + "]";
    }
}
