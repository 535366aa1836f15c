/*
 * Carries the server-assigned id of one event, the id of the private place it happened at, its
 * time and its type as free text; every field is a nullable reference.
 */
package com.zalsavo.faar.protocol;

/**
 * The server's record of an event at a private place.
 */
public class PrivatePlaceEvent {
    private Long id;
    private Long placeId;
    private Long time;
    /**
     * Plain text, so nothing here limits it to the AT and LEFT values of PlaceEventType.
     */
    private String type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
