package com.zalsavo.faar.protocol;

/**
 * A point in time at which an organization's content is due; the content may be spread over a
 * random interval (in minutes) after it.
 */
public class TimeEvent {
    private Long organizationId;
    private Long eventTime;
    private Integer tweenContentRandomInterval;

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }

    public Integer getTweenContentRandomInterval() {
        return tweenContentRandomInterval;
    }

    public void setTweenContentRandomInterval(Integer tweenContentRandomInterval) {
        this.tweenContentRandomInterval = tweenContentRandomInterval;
    }
}
