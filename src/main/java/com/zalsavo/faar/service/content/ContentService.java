/*
 * Turns place, time and push events into delivered content. Place and time events arrive through
 * the two Observer fields built in the constructor, which call the fetch methods; these ask the
 * server for content descriptors, store each as a ContentRecord in ContentCache keyed by campaign
 * id, then hand the list to dispatchContent. Push events skip the server and the cache: one
 * descriptor is built from the push fields and dispatched directly. Dispatch converts descriptors
 * for the ContextManager, sends analytics delivery events and notifies this dispatcher's
 * observers.
 */
package com.zalsavo.faar.service.content;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.PushEvent;
import com.zalsavo.faar.protocol.TimeEvent;
import com.zalsavo.faar.protocol.analytics.AttributeType;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.protocol.analytics.EventType;
import com.zalsavo.faar.protocol.content.ContentAttributes;
import com.zalsavo.faar.protocol.content.EventContent;
import com.zalsavo.faar.protocol.content.OrganizationPlaceEventContent;
import com.zalsavo.faar.protocol.content.PushEventContent;
import com.zalsavo.faar.protocol.content.TimeEventContent;
import com.zalsavo.faar.service.EventDispatcher;
import com.zalsavo.faar.service.Observer;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.ConfigStore;
import com.zalsavo.faar.service.common.UserContextConfig;
import com.zalsavo.faar.service.errors.RequestException;
import com.zalsavo.faar.service.privacy.ProfilePermissionSource;
import com.zalsavo.faar.service.rest.http.RequestFactory;
import com.zalsavo.faar.service.rest.http.RequestSender;
import com.zalsavo.faar.service.user.UserDeletionListener;
import com.zalsavo.faar.service.user.application.UserApplicationService;
import com.dorrizo.usercontext.analytics.EventSender;
import com.dorrizo.usercontext.context.android.manager.api.ContextListener;
import com.dorrizo.usercontext.context.android.manager.api.ContextManager;
import com.dorrizo.usercontext.content.conversion.ContentDescriptorConverter;
import com.dorrizo.usercontext.content.conversion.UserContext;
import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.dorrizo.usercontext.protocol.ContentEvent;
import com.dorrizo.usercontext.protocol.Trigger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentService extends EventDispatcher<EventContent> implements EventContentService, UserDeletionListener {
    private static final Logger logger = LoggerFactory.getLogger(ContentService.class);
    private final ProfilePermissionSource profilingSettings;
    private final ContentCache contentCache;
    private final RequestFactory requestFactory;
    /**
     * Builds request URLs from path segments; the filter query is appended to the last segment.
     */
    private final ConfigStore urlBuilder;
    private final Observer<OrganizationPlaceEvent> placeListener;
    private final Observer<TimeEvent> timeListener;
    private final ContextManager contextManager;
    private final UserContext userContext;
    private UserContextConfig config;
    private EventSender eventSender;
    /**
     * Supplies the organization id attached to push content.
     */
    private UserApplicationService userSession;

    public ContentService(ProfilePermissionSource profilingSettings,
            ContentCache contentCache, RequestFactory requestFactory,
            ConfigStore urlBuilder, ContextManager contextManager,
            UserContext userContext, UserContextConfig config, EventSender eventSender, UserApplicationService userSession) {
        this.profilingSettings = profilingSettings;
        this.requestFactory = requestFactory;
        this.urlBuilder = urlBuilder;
        this.contentCache = contentCache;
        this.contextManager = contextManager;
        this.userContext = userContext;
        this.config = config;
        this.eventSender = eventSender;
        this.userSession = userSession;
        
        // Both observers only forward to the fetch methods, so handing them out through the
        // getters is what connects incoming place and time events to this service.
        placeListener = new Observer<OrganizationPlaceEvent>() {
            @Override
            public void notify(final OrganizationPlaceEvent placeEvent) {
                fetchPlaceContent(placeEvent);
            }
        };
        timeListener = new Observer<TimeEvent>() {
            @Override
            public void notify(final TimeEvent timeEvent) {
                fetchTimeContent(timeEvent);
            }
        };
    }

    /**
     * Yields the query suffix, for example true gives "?filter=true"; callers pass whether
     * profiling is allowed.
     */
    private static String buildFilterQuery(final Boolean filter) {
        return "?filter=" + filter;
    }
    
    /**
     * Does nothing for an empty descriptor list, so a reply without content reaches neither the
     * ContextManager, analytics nor observers. Otherwise the order is fixed: publish the converted
     * event, send delivery events, then notify observers.
     */
    private void dispatchContent(EventContent eventContent) {
        if (!eventContent.getContentDescriptors().isEmpty()) {
        	
            ContextManager contextManager = this.contextManager;
            ContentEvent event = new ContentEvent();
            event.setType(eventContent.getType());
            event.setTime(eventContent.getEventTime());
            
            // The ContextManager takes the user-context descriptor type, so each protocol
            // descriptor is converted one by one in the server's order.
            List<ContentDescriptor> list = new ArrayList<ContentDescriptor>();
            if(eventContent.getContentDescriptors()!=null){
	            for (com.zalsavo.faar.protocol.content.ContentDescriptor descrip : eventContent.getContentDescriptors()) {
		            // convert content descriptor
		            list.add(ContentDescriptorConverter.convert(descrip));
	            }
            }
            event.setContent(list);
            contextManager.publish(event);

            sendDeliveryEvents(eventContent);
        	
            // send event to listeners 
            notifyObservers(eventContent);
        }
    }
    
    /**
     * Sends one CONTENT_DELIVERED event per descriptor, tagged with its uuid. The extra attributes
     * depend on the content type: TIME adds only the trigger type, PLACE adds the place id as
     * trigger id plus the trigger type, and any other type carries just the content id.
     */
    private void sendDeliveryEvents(EventContent eventContent) {
        for (com.zalsavo.faar.protocol.content.ContentDescriptor descrip : eventContent.getContentDescriptors()) {
            ClientEvent event = new ClientEvent();
            Map<String, String> attributes = event.getAttributes();
            event.setType(EventType.CONTENT.CONTENT_DELIVERED.name());
            attributes.put(AttributeType.CONTENT.CONTENT_ID.name(), descrip.getUuid());
            if (Trigger.TYPE.TIME.name().equals(eventContent.getType())) {
                attributes.put(AttributeType.CONTENT.TRIGGER_TYPE.name(), Trigger.TYPE.TIME.name());
            }
            else if (Trigger.TYPE.PLACE.name().equals(eventContent.getType())) {
                attributes.put(AttributeType.CONTENT.TRIGGER_ID.name(), eventContent.getPlaceId().toString());
                attributes.put(AttributeType.CONTENT.TRIGGER_TYPE.name(), Trigger.TYPE.PLACE.name());
            }
            this.eventSender.send(event);
        }

    }
    
    private boolean isProfilingAllowed() {
        return this.profilingSettings.isProfilingAllowed();
    }

    @Override
    public Observer<OrganizationPlaceEvent> getPlaceListener() {
        return placeListener;
    }
    
    /**
     * Fetches the content tied to an {@link OrganizationPlaceEvent} from the server.
     * 
     * @param placeEvent An {@link OrganizationPlaceEvent}
     */
    public void fetchPlaceContent(final OrganizationPlaceEvent placeEvent) {
        // With communications disabled the call returns at once: no request, no cache change and
        // no callback.
        if (!config.isCommunicationsDisabled()) {
        	
            placeEvent.getOrganizationId();
            // Read on every fetch, so a change in profiling permission applies to the next
            // request.
            boolean withCachedProfile = isProfilingAllowed();
            try {

                // Gives the segments "content" and "search?filter=true" or "search?filter=false".
                String placeUrl = urlBuilder.buildUrl("content", "search" + buildFilterQuery(withCachedProfile));
                RequestSender<OrganizationPlaceEvent> request = new RequestSender<OrganizationPlaceEvent>(requestFactory);
                request.send(placeUrl, placeEvent, com.zalsavo.faar.protocol.content.ContentDescriptor[].class, new ResultCallback<com.zalsavo.faar.protocol.content.ContentDescriptor[]>() {

                    // A null body becomes an empty list, so caching stores nothing and
                    // dispatchContent returns without publishing.
                    @Override
                    public void success(com.zalsavo.faar.protocol.content.ContentDescriptor[] contents) {
                    	List<com.zalsavo.faar.protocol.content.ContentDescriptor> list;
                        if (contents == null) {
                        	list = Collections.emptyList();
                        }else {
                        	// Arrays.asList wraps the reply array as a fixed-size list without
                        	// copying it.
                        	list = Arrays.asList(contents);
                        }

                        // The cache is written before dispatch, so shown counts already include
                        // this delivery when observers are notified.
                        processPlaceContent(placeEvent, list);
                        dispatchContent(new OrganizationPlaceEventContent(placeEvent, list));
                    }

                    // Failures are only logged; nothing is retried and no observer hears of them.
                    @Override
                    public void failure(int statusCode, String responseBody) {
                        logger.error("Unable to get place based content: status {}, body {}", statusCode, responseBody);
                    }
                });
            }
            catch (RequestException e) {
                // the request could not be built; nothing is sent
                logger.error("Unable to request place based content", e);
            }
        }
    }

    /**
     * Places {@link com.zalsavo.faar.protocol.content.ContentDescriptor}s in the {@link ContentCache}, counting
     * how often they were already delivered and taking into account when they expire.
     * 
     * @param OrganizationPlaceEvent The original request
     * @param contents A list of content descriptors
     */
    protected void processPlaceContent(final OrganizationPlaceEvent OrganizationPlaceEvent, List<com.zalsavo.faar.protocol.content.ContentDescriptor> contents) {
        // Each descriptor replaces the record under its campaign id and carries over the previous
        // shown count plus one: a cached count of 2 becomes 3, while no cached record or a null
        // count gives 1. Event time, organization and place ids come from the request, and a
        // missing expiry is stored as 0.
        for(com.zalsavo.faar.protocol.content.ContentDescriptor descriptor: contents) {
            ContentRecord newCacheRecord = new ContentRecord();
            newCacheRecord.setDescriptor(descriptor);
            newCacheRecord.setTime(OrganizationPlaceEvent.getTime());
            newCacheRecord.setOrganizationId(OrganizationPlaceEvent.getOrganizationId());
            newCacheRecord.setPlaceId(OrganizationPlaceEvent.getPlaceId());
            ContentRecord cachedContent = contentCache.getContent(descriptor.getCampaignId());
            Integer shownCount = Integer.valueOf(0);
            if (cachedContent != null) {
                shownCount = cachedContent.getShownCount();
            }
            newCacheRecord.setShownCount(Integer.valueOf(shownCount == null ? 0 : shownCount) + 1);
            Long expiresIn = descriptor.getExpires() == null ? 0L : descriptor.getExpires();
            contentCache.storeContent(descriptor.getCampaignId(), newCacheRecord, expiresIn);
        }
    }
    
    /**
     * Builds a {@link ContentDescriptor} from an XD Campaign uuid. These are 
     * available in the {@link PushEvent}.
     * 
     * In effect this is just building up a {@link ContentDescriptor} and passing
     * it to the {@link ContextManager} and the listeners.
     *  
     * @param pushEvent The push event containing a uuid
     */
    @Override
    public void onPushEvent(final PushEvent pushEvent) {
        // Push events without a usable action tag are ignored: null, empty or whitespace-only tags
        // such as "  " fail the trimmed-length check.
        if (pushEvent.getActionTag() != null && pushEvent.getActionTag().trim().length() > 0) {
            Long organizationId = userSession.getOrganizationId();
            PushEventContent pushEventContent = new PushEventContent();
            pushEventContent.setPushEvent(pushEvent);
            pushEventContent.setOrganizationId(organizationId);
            com.zalsavo.faar.protocol.content.ContentDescriptor descriptor = new com.zalsavo.faar.protocol.content.ContentDescriptor();
            // The push event's content UUID becomes the campaign id and the action tag is stored
            // under the "XD" attribute; nothing is cached, and the single descriptor goes straight
            // to dispatch.
            descriptor.setCampaignId(pushEvent.getContentUUID());
            descriptor.setDescription(pushEvent.getDescription());
            descriptor.setTitle(pushEvent.getTitle());
            ContentAttributes attributes = new ContentAttributes();
            attributes.add("XD", pushEvent.getActionTag());
            descriptor.setContentAttributes(attributes);
            pushEventContent.addContentDescriptor(descriptor);
            dispatchContent(pushEventContent);
        }
    }

    /**
     * Fetches the content tied to a {@link TimeEvent} from the server.
     * @param timeEvent A {@link TimeEvent}
     */
    public void fetchTimeContent(final TimeEvent timeEvent) {
        // Follows the same path as fetchPlaceContent: skipped when communications are disabled,
        // otherwise a request carrying the profiling filter whose reply is cached and then
        // dispatched.
        if (!config.isCommunicationsDisabled()) {
            timeEvent.getOrganizationId();
            final boolean withCachedProfile = isProfilingAllowed();
            RequestSender<TimeEvent> request;
            try {
                request = new RequestSender<TimeEvent>(requestFactory);
                // Gives the segments "content", "search" and "timeevent?filter=true" or
                // "timeevent?filter=false".
                final String url = urlBuilder.buildUrl("content", "search", "timeevent" + buildFilterQuery(withCachedProfile));
                
                request.send(url, timeEvent, com.zalsavo.faar.protocol.content.ContentDescriptor[].class, new ResultCallback<com.zalsavo.faar.protocol.content.ContentDescriptor[]>() {

                    @Override
                    public void success(com.zalsavo.faar.protocol.content.ContentDescriptor[] contents) {
                    	List<com.zalsavo.faar.protocol.content.ContentDescriptor> list;
                        if (contents == null) {
                        	list = Collections.emptyList();
                        } else {
                        	list = Arrays.asList(contents);
                        }

                        // A null reply has already become an empty list here, and as for place
                        // content the cache is written before dispatch.
                        processTimeContent(timeEvent, list);
                        dispatchContent(new TimeEventContent(timeEvent, list));
                    }

                    @Override
                    public void failure(int statusCode, String responseBody) {
                        logger.error("Unable to get time based content: status {}, body {}", statusCode, responseBody);
                    }
                });
            }
            catch (RequestException e) {
                // the request could not be built; nothing is sent
                logger.error("Unable to request time based content", e);
            }
        }
    }

    /**
     * Places {@link com.zalsavo.faar.protocol.content.ContentDescriptor}s in the {@link ContentCache}
     * together with the delay given by the time event and their expiry.
     * 
     * @param timeEvent The original request
     * @param contents A list of content descriptors
     */
    protected void processTimeContent(final TimeEvent timeEvent, List<com.zalsavo.faar.protocol.content.ContentDescriptor> contents) {
    	
        // Unlike place content, no cached record is read: every descriptor is stored with a shown
        // count of 1, replacing any record under the same campaign id, and its expiry is passed on
        // as is.
        for (com.zalsavo.faar.protocol.content.ContentDescriptor descriptor : contents) {
        	
            ContentRecord existCacheDescriptor = new ContentRecord();
                        
            existCacheDescriptor.setDescriptor(descriptor);
            existCacheDescriptor.setTime(timeEvent.getEventTime());
            existCacheDescriptor.setOrganizationId(timeEvent.getOrganizationId());
            existCacheDescriptor.setShownCount(1);
            
            Integer delay = timeEvent.getTweenContentRandomInterval();
            if (delay != null) {
                // The interval is in minutes and becomes milliseconds, for example 5 gives 5 * 60
                // * 1000 = 300000; with no interval the delay stays null.
                existCacheDescriptor.setDelayMillis(delay * 60 * 1000l); // delay in minutes
            }

            contentCache.storeContent(descriptor.getCampaignId(), existCacheDescriptor, descriptor.getExpires());
        }
    }
    
    /**
     * Listeners are registered on the same ContextManager that dispatchContent publishes to.
     */
    @Override
    public void addContextListener(ContextListener contextListener) {
        contextManager.addListener(contextListener);
    }

    @Override
    public Observer<TimeEvent> getTimeListener() {
        return timeListener;
    }
    
    @Override
    public void userDeleted() {
        contentCache.clear();
    }


}
