/*
 * Implements TimeEventListener without effect: received time events reach no observer, and added
 * listeners are not stored, so removing one has nothing to undo and no state is kept between
 * calls.
 */
package com.zalsavo.faar.service.content;

import com.zalsavo.faar.protocol.TimeEvent;
import com.zalsavo.faar.service.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link TimeEventListener} that does nothing.
 *
 */
public class NullTimeEventListener implements TimeEventListener {
    private final static Logger logger = LoggerFactory.getLogger(NullTimeEventListener.class);

    @Override
    public void onTimeEvent(TimeEvent timeEvent) {
        new Exception("warning only");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addEventListener(Observer<TimeEvent> listener) {
        new Exception("warning only");
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void removeEventListener(Observer<TimeEvent> listener) {
        new Exception("warning only");
    }

}
