package com.zalsavo.faar.service.place.campaign.api;

import com.zalsavo.faar.jobs.Job;
import com.zalsavo.faar.protocol.OrganizationPlaceEvents;
import com.zalsavo.faar.service.ResultCallback;

/**
 * Sends the place state to the server. Jobs registered here are run again whenever a new place
 * event is recorded.
 */
public interface SyncService {
    void sync(OrganizationPlaceEvents events, ResultCallback callback);

    void registerCallback(Job job);
}
