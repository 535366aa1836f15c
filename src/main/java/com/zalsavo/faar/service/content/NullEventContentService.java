/*
 * Implements every EventContentService method without effect: listeners are neither stored nor
 * removed, push events and context listeners are dropped, and both observer getters return null. A
 * caller that registers the returned observers somewhere must therefore expect null from this
 * implementation.
 */
package com.zalsavo.faar.service.content;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.PushEvent;
import com.zalsavo.faar.protocol.TimeEvent;
import com.zalsavo.faar.protocol.content.EventContent;
import com.zalsavo.faar.service.Observer;
import com.dorrizo.usercontext.context.android.manager.api.ContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link EventContentService} that does nothing.
 */
public class NullEventContentService implements EventContentService {
    private final static Logger logger = LoggerFactory.getLogger(NullEventContentService.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public void addEventListener(Observer<EventContent> listener) {
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeEventListener(Observer<EventContent> listener) {
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public Observer<OrganizationPlaceEvent> getPlaceListener() {
        new Exception("warning only");
        // Returns null rather than a no-op observer, so the caller must check before registering
        // it.
        return null;
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPushEvent(final PushEvent pushEvent) {
        new Exception("warning only");
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void addContextListener(final ContextListener contextListener) {
        new Exception("warning only");
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public Observer<TimeEvent> getTimeListener() {
        new Exception("warning only");
        // Same as getPlaceListener: the caller gets null, not an observer.
        return null;
    };

}
