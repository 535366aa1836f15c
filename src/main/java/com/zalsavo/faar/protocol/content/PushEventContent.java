/*
 * Push content, marked "PUSH"; the organization and place id stay null.
 */
package com.zalsavo.faar.protocol.content;

import com.zalsavo.faar.protocol.PushEvent;

/**
 * The content carried by an instant push message.
 */
public class PushEventContent extends EventContent {
    private PushEvent pushEvent;

    public PushEventContent() {
        super("PUSH");
    }

    public PushEvent getPushEvent() {
        return pushEvent;
    }

    public void setPushEvent(PushEvent pushEvent) {
        this.pushEvent = pushEvent;
        // A null push event throws here; the event time is copied only at this call.
        setEventTime(pushEvent.getEventTime());
    }

    public void addContentDescriptor(ContentDescriptor descriptor) {
        // Appends to the list the base class created, since no setter here replaces it.
        getContentDescriptors().add(descriptor);
    }
}
