/*
 * Turns a place event into a create request and sends it without waiting for the result. Events at
 * private places go to the private place service. Events at organization places go to the
 * organization event sink, tagged with the place's organization id. A failure is only logged. An
 * event whose place is neither kind is dropped, and no request is sent.
 */
package com.zalsavo.faar.service.location.chain;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.protocol.PrivatePlaceEvent;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.location.OrganizationPlaceEventRequest;
import com.zalsavo.faar.service.location.PlaceEvent;
import com.zalsavo.faar.service.location.PrivatePlaceEventRequest;
import com.zalsavo.faar.service.organization.remote.event.OrganizationPlaceEventSink;
import com.zalsavo.faar.service.privateplace.remote.PrivatePlaceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to publish place events to the private place service or the organization event sink.
 */
public class PlaceEventPublisher {

	static final Logger LOG = LoggerFactory.getLogger(PlaceEventPublisher.class);

	/** receives events for private places */
	private final PrivatePlaceService placeService;

	/** receives events for organization places */
	private final OrganizationPlaceEventSink eventSink;

	public PlaceEventPublisher(final PrivatePlaceService placeService, final OrganizationPlaceEventSink eventSink) {
		this.placeService = placeService;
		this.eventSink = eventSink;

	}

	/**
	 * Publish the event.
	 * 
	 * @param event the place event to be published
	 */
	public final void publish(final PlaceEvent event) {

		if (event.getPlace() instanceof PrivatePlace) {

			// cast place to private place
			final PrivatePlace place = (PrivatePlace) event.getPlace();

			final PrivatePlaceEventRequest req = new PrivatePlaceEventRequest();

			// The request carries the event's own timestamp, not the time it is sent.
			req.setTime(event.getTime());
			req.setPlace(place);
			req.setType(event.getType());

			// The call returns at once, and the outcome arrives later through success or failure.
			placeService.create(req, new ResultCallback() {

				@Override
				public void failure(final int personaId, final String error) {
					// Only the error text is logged, and the event is not sent again.
					LOG.error(error);
				}

				@Override
				public void success(final Object obj) {
					final PrivatePlaceEvent placeResp = (PrivatePlaceEvent) obj;
				}
			});
		} else if (event.getPlace() instanceof OrganizationPlace) {

			// cast place to organization place
			final OrganizationPlace place = (OrganizationPlace) event.getPlace();

			final OrganizationPlaceEventRequest req = new OrganizationPlaceEventRequest();
			// Organization requests also need the organization id, which is read from the place.
			req.setOrganizationId(place.getOrganizationId());
			req.setTime(event.getTime());
			req.setPlace(place);
			req.setType(event.getType());

			eventSink.create(req, new ResultCallback() {

				@Override
				public void failure(final int errorCode, final String error) {
					LOG.error(error);
				}

				@Override
				public void success(final Object content) {
					final OrganizationPlaceEventRequest placeResp = (OrganizationPlaceEventRequest) content;
				}
			});
		}
	}
}
