/*
 * Turns changes to the place lists into one extra pass of the place event coordinator. A non-empty
 * private or organization place list sets a pending flag and asks the strategy to refresh. The
 * next process call clears the flag and runs the coordinator once. setStrategy must have been
 * called before any change notification arrives.
 */
package com.zalsavo.faar.service.location.chain;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.service.location.ChainLink;
import com.zalsavo.faar.service.location.LocationStateListener;
import com.zalsavo.faar.service.location.PlaceEvent;
import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;
import com.zalsavo.faar.service.organization.OrganizationPlaceListener;
import com.zalsavo.faar.service.privateplace.PrivatePlaceListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class PlaceTrigger implements PrivatePlaceListener, OrganizationPlaceListener, ChainLink {
	private static final Logger LOG = LoggerFactory.getLogger(PlaceTrigger.class);
	private final PlaceEventCoordinator coordinator;
	private LocationStateListener strategy;
	/**
	 * Several notifications before one chain run still cause only a single coordinator pass,
	 * because the first process call clears this flag.
	 */
	private boolean pending = false;

	public PlaceTrigger(final PlaceEventCoordinator coordinator) {
		this.coordinator = coordinator;
	}

	public final void setStrategy(final LocationStateListener strategy) {
		this.strategy = strategy;
	}

	private void requestRefresh() {
		this.pending = true;
		this.strategy.refresh();
	}

	@Override
	public final void prepare(final ConsumptionPreferences unused) {
		// not relevant
	}

	@Override
	public final void finish(final ConsumptionPreferences unused) {
		// not relevant
	}

	@Override
	public final void notifyOrganizationPlaceChange(final List<OrganizationPlace> orgPlaces) {
		// A null or empty list requests nothing.
		if (orgPlaces != null && orgPlaces.size() > 0) {
			this.requestRefresh();
		}
	}
	@Override
	public final boolean process(final ConsumptionPreferences unused, final List<PlaceEvent> events) {
		boolean proceed = true;
		
		if (this.pending) {
			this.pending = false;
			// The coordinator's process returns false, so the links after this one are skipped on
			// that pass; without a pending request, this link lets the chain continue.
			proceed = this.coordinator.process(unused, events);
		}
		return proceed;
	}

	@Override
	public void notifyPrivatePlaceChange(final List<PrivatePlace> privatePlaces) {
		if (privatePlaces != null && privatePlaces.size() > 0) {
			this.requestRefresh();
		}
	}
}
