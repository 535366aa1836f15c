package com.dorrizo.usercontext.internal.place;

import com.zalsavo.faar.protocol.Place;

/**
 * Decides which places may produce an AT event.
 */
public interface PlaceFilter {
    boolean accepts(Place place);
}
