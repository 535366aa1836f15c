/*
 * Fetches the time triggers for the session's organization from the server, stores them in the
 * TimeTriggerCache, and then asks TimeTriggerScheduling to schedule pending triggers. refresh
 * builds a request filter only for subscribed users; other users get an immediate success and no
 * request is sent. The server call is asynchronous, so the caller's callback completes from inside
 * its result handler. As an Observer, each notification starts a refresh and discards the outcome.
 */
package com.zalsavo.faar.service.content;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.zalsavo.faar.protocol.content.ContentTimeTrigger;
import com.zalsavo.faar.protocol.content.ContentTimeTriggerFilter;
import com.zalsavo.faar.protocol.content.OrganizationWithProfilePermission;
import com.zalsavo.faar.service.ConfigStore;
import com.zalsavo.faar.service.Observer;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.privacy.ProfilePermissionSource;
import com.zalsavo.faar.service.rest.http.RequestFactory;
import com.zalsavo.faar.service.rest.http.RequestSender;
import com.zalsavo.faar.service.user.application.UserApplicationService;
import com.zalsavo.faar.service.common.Defaults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads time triggers from server and caches them;
 * 
 * 
 */
public class TimeTriggerLoader implements ContentRefresher, Observer {

    static final Logger log = LoggerFactory.getLogger(TimeTriggerLoader.class);
    private final UserApplicationService userSession;
    private final ProfilePermissionSource profilePermissions;
    private final ConfigStore endpoints;
    private final RequestFactory requestFactory;
    private final Defaults clock;
    final TimeTriggerCache timeTriggerCache;
    final TimeTriggerScheduling syncIndicator;

    public TimeTriggerLoader(UserApplicationService userSession,
            ProfilePermissionSource profilePermissions, ConfigStore endpoints, RequestFactory requestFactory,
            Defaults clock, TimeTriggerCache timeTriggerCache, TimeTriggerScheduling syncIndicator) {
        super();
        this.userSession = userSession;
        this.profilePermissions = profilePermissions;
        this.endpoints = endpoints;
        this.requestFactory = requestFactory;
        this.clock = clock;
        this.timeTriggerCache = timeTriggerCache;
        this.syncIndicator = syncIndicator;
    }
    
    @Override
    public final void refresh(final ResultCallback<Void> callback) {
        RequestSender<ContentTimeTriggerFilter> sender = new RequestSender<ContentTimeTriggerFilter>(requestFactory);
        boolean subscribed = userSession.isSubscribed();
        long orgId = userSession.getOrganizationId();

        final boolean profilingAllowed = profilePermissions.isProfilingAllowed();

        final ContentTimeTriggerFilter filter;

        // A subscribed user yields a filter with exactly one organization, the session's. It
        // carries the current profiling permission and the current time.
        if (subscribed) {
            List<OrganizationWithProfilePermission> orgs = new ArrayList<OrganizationWithProfilePermission>();
            OrganizationWithProfilePermission org = new OrganizationWithProfilePermission();
            org.setId(orgId);
            org.setProfilePermission(profilingAllowed);
            orgs.add(org);

            filter = new ContentTimeTriggerFilter();
            filter.setTimestamp(System.currentTimeMillis());
            filter.setOrganizationsWithProfilePermission(orgs);
        } else {
            filter = null;
        }
        if (filter == null) {
            // Unsubscribed users skip both the request and scheduling, and the callback succeeds
            // with null.
            callback.success(null);
        } else {
            // The endpoint comes from the config store, built from the content, search and
            // timetriggers parts.
            final String url = endpoints.getUrl("content", "search", "timetriggers");
            sender.send(url, filter, ContentTimeTrigger[].class, new ResultCallback<ContentTimeTrigger[]>() {

                @Override
                public final void failure(int errorCode, String errorMessage) {
                    // Scheduling still runs when the request fails. The error code and message
                    // then go to the caller unchanged.
                    syncIndicator.schedulePendingTriggers();
                    callback.failure(errorCode, errorMessage);
                }

                @Override
                public final void success(ContentTimeTrigger[] triggers) {
                    // A null response leaves the cache as it was. A non-null array, even an empty
                    // one, is saved as a list.
                    if (triggers != null) {
                        timeTriggerCache.saveTimeTriggers(Arrays.asList(triggers));
                    }
                    // Saving comes first, so scheduling runs only after the cache has received the
                    // new triggers.
                    syncIndicator.schedulePendingTriggers();
                    callback.success(null);
                }
            });
        }
    }

    @Override
    public void notify(Object subject) {
        // The subject is not examined. Every notification triggers a full refresh whose callback
        // ignores both success and failure.
        refresh(new ResultCallback<Void>() {
            @Override
            public void success(Void result) {
               // No Op
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
               // No Op
            }
        });
    }


}
