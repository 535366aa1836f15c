package com.zalsavo.faar.service.location.chain;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.Place;
import com.zalsavo.faar.protocol.PlaceEventType;
import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.location.ChainLink;
import com.zalsavo.faar.service.location.LocationFix;
import com.zalsavo.faar.service.location.PlaceCache;
import com.zalsavo.faar.service.location.PlaceEvent;
import com.zalsavo.faar.service.location.geofence.GeoFenceChecker;
import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;
import com.zalsavo.faar.service.location.sensors.FixProvider;
import com.zalsavo.faar.service.organization.OrganizationPlaceListener;
import com.zalsavo.faar.service.place.PlaceService;
import com.zalsavo.faar.service.privateplace.PrivatePlaceListener;
import com.zalsavo.faar.service.privateplace.PrivatePlaceRepository;
import com.zalsavo.faar.service.user.UserDeletionListener;
import com.dorrizo.usercontext.internal.place.PlaceFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates AT and LEFT place events for private and organization places from location fixes.
 */
public class PlaceEventCoordinator implements PrivatePlaceListener, OrganizationPlaceListener,
		ChainLink, UserDeletionListener {

	/** Logger. */
	private static final Logger LOG = LoggerFactory.getLogger(PlaceEventCoordinator.class);

	/** holds proximity checker. */
	private final ProximityChecker proximity;

	/** provides current and passive fixes. */
    private final FixProvider sensors;

	/** locally cached places. */
	private final PlaceCache placeCache;
	
	private final Defaults clock;

	/** geo fence checker. */
	private final GeoFenceChecker geoFenceChecker;

	/** decides which places may produce an AT event. */
	private final PlaceFilter placeFilter;

	/** private place service. */
	private final PrivatePlaceRepository privatePlaces;

	/** organization place service. */
	private final PlaceService orgPlaces;

	/**
	 * Constructor for Place Chain Location.
	 * 
	 * @param proximity for <code>ProximityChecker</code>.
	 * @param sensors for <code>FixProvider</code> source of
	 *        <code>LocationFix</code>.
	 * @param placeCache for <code>PlaceCache</code>.
	 * @param clock for <code>Defaults</code> default class.
     * @param geoFenceChecker for <code>GeoFenceChecker</code> geo fence checker.
	 * @param privatePlaces for <code>PrivatePlaceRepository</code>.
	 * @param orgPlaces for <code>PlaceService</code>.
	 * @param placeFilter for <code>PlaceFilter</code>.
	 */
	public PlaceEventCoordinator(final ProximityChecker proximity,
								 final FixProvider sensors, final PlaceCache placeCache,
								 final Defaults clock,
								 final GeoFenceChecker geoFenceChecker, final PrivatePlaceRepository privatePlaces, final PlaceService orgPlaces,
								 final PlaceFilter placeFilter) {
		this.proximity = proximity;
		this.sensors = sensors;
		this.placeCache = placeCache;
		this.clock = clock;
		this.geoFenceChecker = geoFenceChecker;
		this.privatePlaces = privatePlaces;
		this.orgPlaces = orgPlaces;
		this.placeFilter = placeFilter;
	}

	/**
	 * Returns PlaceEvent from the given Place and PlaceEventType.
	 * 
	 * @param place
	 * @param eventType
	 * @return PlaceEvent
	 */
	private PlaceEvent createEvent(final Place place, final PlaceEventType eventType) {
		// Events carry the wall-clock time when they are created, not the time of the fix.
		return new PlaceEvent(place, eventType, System.currentTimeMillis());
	}

	/**
	 * Returns a list of the place events
	 * as a result of checking.
	 * 
	 * @param fix <code>LocationFix</code> last fix
	 * @return list of place events
	 */
	private List<PlaceEvent> collectEvents(final LocationFix fix) {
		final List<PlaceEvent> events = new ArrayList<PlaceEvent>();

		logFix(fix);
		// LEFT runs before AT, so places entered by this fix are not checked for leaving until a
		// later fix. One fix cannot yield both events for a place, because the leaving radius
		// always exceeds the entering distance.
		collectLeft(fix, events);
		checkEntered(fix, events);

		return events;
	}

	/**
	 * Adds LEFT events for cached places the user has left and removes those
	 * places from the cache.
	 * 
	 * @param fix <code>LocationFix</code> last fix
	 * @param events list of place events
	 */
	private void collectLeft(final LocationFix fix, final List<PlaceEvent> events) {
		// Places are collected and removed after the loop, so the cache is not modified while its
		// places are iterated.
		final List<Place> leftPlaces = new ArrayList<Place>();

		for (Place place : this.placeCache.getPlaces()) {
			if (this.proximity.hasLeft(place, fix)) {
				final PlaceEvent event = createEvent(place, PlaceEventType.LEFT);

				events.add(event);
				leftPlaces.add(place);
			}
		}

		this.placeCache.remove(leftPlaces);
	}

	/**
	 * <code>Boolean</code> for contain check to place cache.
	 * 
	 * @param place
	 * @return boolean
	 */
	private boolean isNotTracked(final Place place) {
		// Cache membership is the "currently at" state, so AT is raised once per stay and LEFT
		// clears it.
		return !this.placeCache.contains(place);
	}

	/**
	 * Adds the Place to Cache again if it is already cached.
	 * 
	 * @param place
	 */
	private void track(final Place place) {
		// Only places already cached are re-added, so a change notification never starts tracking
		// a place; only an AT event does.
		if (this.placeCache.contains(place)) {
			this.placeCache.add(place);
		}
	}

	private void logFix(final LocationFix fix) {
	}

	/**
	 * Check for create event PlaceEventType.AT and store in the cache.
	 * 
	 * @param fix <code>LocationFix</code> last fix
	 * @param events list of place events
	 */
	private synchronized void checkEntered(final LocationFix fix, final List<PlaceEvent> events) {
		for (Place place : getActivePlaces()) {
			if (isNotTracked(place) && this.placeFilter.accepts(place)
					&& this.proximity.isWithin(place, fix)) {
				final PlaceEvent event = createEvent(place, PlaceEventType.AT);

				events.add(event);
				this.placeCache.add(place);
			}
		}
	}

	/**
	 * collects both private and organization places.
	 * 
	 * @return List of places
	 */
	private List<Place> getActivePlaces() {
		final List<Place> places = new ArrayList<Place>();

		// Private places come first, so their AT events precede those of organization places for
		// the same fix.
		for (PrivatePlace privatePlace : this.privatePlaces.getPrivatePlaces()) {
			places.add(privatePlace);
		}

		for (OrganizationPlace orgPlace : this.orgPlaces.getPlaces()) {
			places.add(orgPlace);
		}

		return places;
	}

	@Override
	public final void prepare(final ConsumptionPreferences state) {
		//
	}

	/**
	 * Removes cached organization places that are no longer in the given list
	 * and refreshes the ones still cached.
	 * 
	 * @param orgPlaces the current organization places
	 */
	@Override
	public final synchronized void notifyOrganizationPlaceChange(final List<OrganizationPlace> orgPlaces) {
		final List<Place> removePlaces = new ArrayList<Place>();
		// check for removed places
		for (Place place : this.placeCache.getPlaces()) {
			// Only organization places are dropped here; cached private places are left alone. A
			// dropped place gets no LEFT event.
			if (!orgPlaces.contains(place) && place instanceof OrganizationPlace) { 
				removePlaces.add(place);
			}
		}
		this.placeCache.remove(removePlaces);
		for (OrganizationPlace place : orgPlaces) {
			this.track(place);
		}

	}

	/**
	 * Collects events for the passive fix derived from the given fix.
	 * 
	 * @param eventList
	 *            list of events
	 * @param lastFixLocation
	 *            last fix
	 */
	public final void usePassiveFix(final List<PlaceEvent> eventList, final LocationFix lastFixLocation) {

		final LocationFix passiveLocation = this.sensors.getPassiveFix(lastFixLocation);
		// A null passive fix adds no events.
		if (passiveLocation != null) {
			eventList.addAll(this.collectEvents(passiveLocation));
		}
	}

	/**
	 * Collects events for the current fix.
	 * 
	 * @param eventList the events collected up to this point
	 * @param state the preferred consumptions
	 * @return always false
	 */
	@Override
	public final boolean process(final ConsumptionPreferences state, final List<PlaceEvent> eventList) {
		// get last fix
		final LocationFix currentFix = this.sensors.getFix();

		if (currentFix != null) {
			// check events for the last fix saved above
			eventList.addAll(this.collectEvents(currentFix));
		}

		// Returning false ends the chain after this link.
		return false;
	}

	@Override
	public final void finish(final ConsumptionPreferences state) {
		//
	}

	/**
	 * Removes cached private places that are no longer in the given list
	 * and refreshes the ones still cached.
	 * 
	 * @param privatePlaces the current private places
	 */
	@Override
	public synchronized void notifyPrivatePlaceChange(final List<PrivatePlace> privatePlaces) {
		final List<Place> removePlaces = new ArrayList<Place>();
		// check for removed places
		for (Place place : this.placeCache.getPlaces()) {
			// Only private places are dropped here; cached organization places are left alone. A
			// dropped place gets no LEFT event.
			if (!privatePlaces.contains(place) && place instanceof PrivatePlace) { 
				removePlaces.add(place);
			}
		}
		this.placeCache.remove(removePlaces);
		for (PrivatePlace place : privatePlaces) {
			this.track(place);
		}
	}

	@Override
	public void userDeleted() {
		// Cached places are cleared without raising LEFT events.
		this.placeCache.clear();
	}
}
