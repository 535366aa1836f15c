/*
 * Enriches client analytics events with the current user, organization id, identifier, timestamp,
 * time-zone offset and last known location, then serializes them to JSON and hands them to the
 * EventTransport; it also requests a log-file upload keyed by user id. setUserApplicationProcessor
 * must be called before logClientEvent, and notifyFix updates the location state that later events
 * read. Both events and uploads are skipped when UserSync has no user: the event is dropped
 * silently, while the upload reports failure to its callback.
 */
package com.dorrizo.usercontext.analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.zalsavo.faar.json.JsonMapper;
import com.zalsavo.faar.json.ProtocolMapperFactory;
import com.zalsavo.faar.protocol.analytics.AttributeType;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.service.ConfigStore;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.transport.EventTransport;
import com.zalsavo.faar.service.location.LocationFix;
import com.zalsavo.faar.service.user.UserSync;
import com.zalsavo.faar.service.user.application.UserApplicationService;

import java.util.Map;
import java.util.TimeZone;

public class AnalyticsEventSender implements AnalyticsService
{
    private static final Logger LOG = LoggerFactory.getLogger(AnalyticsEventSender.class);
    /**
     * Most recent fix from notifyFix; while it is null, events go out without latitude and
     * longitude.
     */
    private LocationFix lastLocation;
    private final JsonMapper jsonMapper;
    private final EventTransport transport;
    private final ConfigStore configService;
    private final UserSync    userService;
    private final String identifier;
    private UserApplicationService appProcessor;
	private final Defaults sessionStore;

    public AnalyticsEventSender(
    	final UserSync userService,
    	final Defaults sessionStore,
        final EventTransport eventService,
        final ConfigStore configService,
    	final String identifier )
    {
        this.transport = eventService;
        this.configService=configService;
        this.jsonMapper = ProtocolMapperFactory.create();
        this.userService = userService;
        this.sessionStore = sessionStore;
        this.identifier = identifier;
    }

    /**
     * Writes into the event's own attribute map; if the event has no map, the attribute is dropped
     * rather than a new map being created.
     */
    private static void putAttribute(ClientEvent event, String attr, String value) {
        Map<String,String> attr_map = event.getAttributes();
        if (attr_map != null) {
            attr_map.put(attr, value);
            event.setAttributes(attr_map);
        }
    }

    /**
     * Will verify whether a given string is numeric or not.
     */
    private static boolean isNumeric(final String genericString) {

        // Only whole numbers that fit in a long pass, so "12" is numeric but "1.5", "" and null
        // are not.
        boolean result=true;
        try {
            Long.parseLong(genericString);
        } catch (final NumberFormatException e) {
            result=false;
        }

        return result;
    }


    private String toJson(ClientEvent event) {

        // Stays null if serialization throws; the error is logged and null is returned to the
        // caller.
        String eventJson = null;
        try {
            eventJson = jsonMapper.writeValueAsString(event);

        } catch(Exception ex) {
            LOG.error("Unable to convert event to JSON", ex);
        }

		return eventJson;
	}
	
    @Override
    public final void logClientEvent(final ClientEvent event) {

        // setUserApplicationProcessor must be called first.
        if (appProcessor == null)
            throw new IllegalStateException("setUserApplicationProcessor(UserApplicationProcessor uap) " +
                "must be called with non-null parameter before call logClientEvent()");

        if (userService.getUser() == null)
            return; // silently return on null user

        event.setUserId(userService.getUser().getId().toString());
        putAttribute(event, AttributeType.USER_CONTEXT.ORGANIZATION_ID.name(),
                     Long.toString(appProcessor.getOrganizationId()));

        // A caller-supplied timestamp is kept only if it is non-empty and parses as a long; "1000"
        // stays, while null, "" or "abc" become the current epoch milliseconds.
        final String ts = ((event.getTimestamp()!=null)&&((event.getTimestamp().length()!=0)&&(isNumeric(event.getTimestamp()))))?event.getTimestamp():String.valueOf(System.currentTimeMillis());
        event.setTimestamp(ts);
        final TimeZone tz = TimeZone.getDefault();
        // The offset comes from the default zone at that instant, so daylight saving is reflected
        // for the event's own time.
        event.setTimeZoneOffset(tz.getOffset(Long.valueOf(ts)));

        if (lastLocation != null) {
            event.setLatitude(Double.toString(lastLocation.getLatitude()));
            event.setLongitude(Double.toString(lastLocation.getLongitude()));
        }

        // The identifier given at construction is added to every sent event, after the user and
        // organization attributes.
        putAttribute(event, AttributeType.USER_CONTEXT.IDENTIFIER.name(),identifier);

        final String eventJson = toJson(event);

        transport.send(eventJson);
        
    }
    
    @Override
    public final void uploadLogFile(final ResultCallback<String> callback) {

        // The user id is appended to this URL below with %d, so the id must be an integral number
        // type.
        String uri = configService.getServiceUrl("analytics","clientlogfile", "?user_id=");
        // Without a user there is nothing to upload; reporting it lets the caller's job run again.
        if (userService.getUser() == null) {
            callback.failure(10001, "No user yet");
            return;
        }
        String file_url = String.format("%s%d", uri, userService.getUser().getId());
        transport.send(file_url, callback);
    	
    }

	/**
	 * A null processor is rejected here, so logClientEvent can rely on it.
	 */
	@Override
	public final void setUserApplicationProcessor(UserApplicationService uap) {
		if (uap==null)throw new IllegalArgumentException("The userApplicationProcessor parameter cannot be null.");
		this.appProcessor = uap;
	}

	@Override
	public void notifyFix(final LocationFix fix) {
		this.lastLocation = fix;
	}

}
