package com.zalsavo.faar.service.location;

import com.zalsavo.faar.protocol.Place;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The places the user is currently at. Adding a place already held replaces it with the newer copy.
 */
public class PlaceCache {
    private final Set<Place> places = new LinkedHashSet<Place>();

    public synchronized Collection<Place> getPlaces() {
        return new ArrayList<Place>(places);
    }

    public synchronized void add(Place place) {
        places.remove(place);
        places.add(place);
    }

    public synchronized void remove(List<Place> removed) {
        places.removeAll(removed);
    }

    public synchronized boolean contains(Place place) {
        return places.contains(place);
    }

    public synchronized void clear() {
        places.clear();
    }
}
