package com.zalsavo.faar.service.content;

import com.zalsavo.faar.protocol.TimeEvent;
import com.zalsavo.faar.service.EventDispatcher;

/**
 * The simple listener impl to distribute {@link TimeEvent}s across the SDK.
 *
 */
public final class TimeEventDispatcher extends EventDispatcher<TimeEvent> implements TimeEventListener {

    @Override
    public void onTimeEvent(TimeEvent timeEvent) {
        // Forwards each time event to every registered observer.
        notifyObservers(timeEvent);
    }

}
