/*
 * Plain holder of a push message's text, content id, action tag and time;
 * PushEventContent.setPushEvent copies eventTime into the event content, so the time must be set
 * before the push event is handed over.
 */
package com.zalsavo.faar.protocol;

/**
 * An instant push message: its title, description, content id, action tag and arrival time.
 */
public class PushEvent {
    private String title;
    private String description;
    private String contentUUID;
    private String actionTag;
    /**
     * Nullable; a null here becomes a null event time on the content.
     */
    private Long eventTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContentUUID() {
        return contentUUID;
    }

    public void setContentUUID(String contentUUID) {
        this.contentUUID = contentUUID;
    }

    public String getActionTag() {
        return actionTag;
    }

    public void setActionTag(String actionTag) {
        this.actionTag = actionTag;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }
}
