/*
 * Implements PlaceService with no stored state. Every query returns an empty list, fetch requests
 * go to AuthenticatedHttpClient.rejectClientOnly, and both listener registrations do nothing.
 */
package com.zalsavo.faar.service.place;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.location.power.LocationRunGate;
import com.zalsavo.faar.service.rest.http.AuthenticatedHttpClient;

import java.util.ArrayList;
import java.util.List;

public final class PlaceServiceImpl implements PlaceService {
	@Override
	public final List<OrganizationPlace> getPlaces() {
		// A fresh empty list on each call, so a caller may modify it without affecting later
		// calls.
		return new ArrayList<OrganizationPlace>();
	}

	@Override
	public final void fetchPlaces(
			ResultCallback<List<OrganizationPlace>> resultCallback) {
		// The callback is passed on unchanged, and rejectClientOnly decides what result it
		// receives.
		AuthenticatedHttpClient.rejectClientOnly(resultCallback);
	}

	@Override
	public final void addLocationListener(LocationRunGate listener) {
	}

	@Override
	public final void addListener(PlaceListener listener) {
	}
}
