package com.dorrizo.usercontext.context.android.manager.api;

import com.dorrizo.usercontext.protocol.ContentEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Publishes content events to the context listeners added to it, in the order they were added.
 */
public class ContextManager {
    private static final Logger LOG = LoggerFactory.getLogger(ContextManager.class);

    private final List<ContextListener> listeners = new CopyOnWriteArrayList<ContextListener>();

    public void addListener(final ContextListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * A failing listener is logged and the others are still told.
     */
    public void publish(final ContentEvent event) {
        for (ContextListener listener : listeners) {
            try {
                listener.onContentEvent(event);
            } catch (Exception e) {
                LOG.warn("ContextListener failed - continuing", e);
            }
        }
    }
}
