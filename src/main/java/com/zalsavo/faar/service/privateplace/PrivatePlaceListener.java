package com.zalsavo.faar.service.privateplace;

import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.service.place.PlaceListener;

import java.util.List;

/**
 * Told the current private places whenever they change.
 */
public interface PrivatePlaceListener extends PlaceListener {
    void notifyPrivatePlaceChange(List<PrivatePlace> places);
}
