/*
 * Content for a time event, marked "TIME"; the place id stays null.
 */
package com.zalsavo.faar.protocol.content;

import com.zalsavo.faar.protocol.TimeEvent;

import java.util.List;

/**
 * The content found for a time event.
 */
public class TimeEventContent extends EventContent {
    private final TimeEvent timeEvent;

    public TimeEventContent(TimeEvent timeEvent, List<ContentDescriptor> contents) {
        super("TIME");
        this.timeEvent = timeEvent;
        // Copied once from the event; a ContentTimeTrigger can be passed here since it is a
        // TimeEvent.
        setEventTime(timeEvent.getEventTime());
        setOrganizationId(timeEvent.getOrganizationId());
        setContentDescriptors(contents);
    }

    public TimeEvent getTimeEvent() {
        return timeEvent;
    }
}
