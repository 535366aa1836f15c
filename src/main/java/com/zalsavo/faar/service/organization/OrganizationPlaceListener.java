package com.zalsavo.faar.service.organization;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.place.PlaceListener;

import java.util.List;

/**
 * Told the current organization places whenever they change.
 */
public interface OrganizationPlaceListener extends PlaceListener {
    void notifyOrganizationPlaceChange(List<OrganizationPlace> places);
}
