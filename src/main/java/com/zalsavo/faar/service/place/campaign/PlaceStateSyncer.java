package com.zalsavo.faar.service.place.campaign;

import com.zalsavo.faar.jobs.Job;
import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.OrganizationPlaceEvents;
import com.zalsavo.faar.service.ConfigStore;
import com.zalsavo.faar.service.Observer;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.place.campaign.api.SyncService;
import com.zalsavo.faar.service.rest.http.RequestFactory;
import com.zalsavo.faar.service.rest.http.RequestSender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * POSTs the place state (the AT events) to "events/placestate". Observing the place event log, it
 * runs its registered jobs again whenever a new event is recorded, so the state is sent at once.
 */
public class PlaceStateSyncer implements SyncService, Observer<OrganizationPlaceEvent> {
    private final RequestFactory requestFactory;
    private final ConfigStore urls;
    private final List<Job> jobs = new CopyOnWriteArrayList<Job>();

    public PlaceStateSyncer(RequestFactory requestFactory, ConfigStore urls) {
        this.requestFactory = requestFactory;
        this.urls = urls;
    }

    @Override
    public void sync(OrganizationPlaceEvents events, ResultCallback callback) {
        new RequestSender<OrganizationPlaceEvents>(requestFactory).send(urls.getUrl("events", "placestate"), events,
                Object.class, callback);
    }

    /** A job registered again (by name) replaces the earlier one. */
    @Override
    public synchronized void registerCallback(Job job) {
        for (Job registered : jobs) {
            if (registered.getName().equals(job.getName())) {
                jobs.remove(registered);
            }
        }
        jobs.add(job);
    }

    @Override
    public void notify(OrganizationPlaceEvent event) {
        for (Job job : jobs) {
            job.run();
        }
    }
}
