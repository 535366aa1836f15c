/*
 * Contract for a place subsystem: synchronous and callback-based access to organization places,
 * plus registration of place listeners through Listenable and of LocationRunGate listeners.
 */
package com.zalsavo.faar.service.place;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.common.Listenable;
import com.zalsavo.faar.service.location.power.LocationRunGate;

import java.util.List;

public interface PlaceService extends Listenable<PlaceListener> {
    public List<OrganizationPlace> getPlaces();

    public void fetchPlaces(ResultCallback<List<OrganizationPlace>> placeCallback);

    public void addLocationListener(LocationRunGate listener);
}
