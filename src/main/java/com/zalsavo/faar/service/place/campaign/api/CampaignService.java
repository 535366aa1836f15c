package com.zalsavo.faar.service.place.campaign.api;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;

import java.util.List;

/**
 * The recorded events at organization places.
 */
public interface CampaignService {
    List<OrganizationPlaceEvent> getEvents();
}
