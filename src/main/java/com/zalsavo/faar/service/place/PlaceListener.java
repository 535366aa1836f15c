package com.zalsavo.faar.service.place;

/**
 * Marker of the listeners a {@link PlaceService} tells about place changes.
 */
public interface PlaceListener {
}
