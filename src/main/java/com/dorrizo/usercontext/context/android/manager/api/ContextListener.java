package com.dorrizo.usercontext.context.android.manager.api;

import com.dorrizo.usercontext.protocol.ContentEvent;

/**
 * Told of each content event the context manager publishes.
 */
public interface ContextListener {
    void onContentEvent(ContentEvent event);
}
