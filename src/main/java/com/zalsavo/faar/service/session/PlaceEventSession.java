package com.zalsavo.faar.service.session;

import com.zalsavo.faar.service.EventDispatcher;
import com.zalsavo.faar.service.Observer;
import com.zalsavo.faar.service.location.PlaceEvent;

/**
 * The session of the user-context service: its observers hear every AT and LEFT place event the
 * location chain finds.
 */
public class PlaceEventSession extends EventDispatcher<PlaceEvent> implements SessionService, Observer<PlaceEvent> {
    @Override
    public void notify(PlaceEvent event) {
        notifyObservers(event);
    }
}
