package com.dorrizo.usercontext.analytics;

import com.zalsavo.faar.protocol.analytics.ClientEvent;

/**
 * Sends one client analytics event.
 */
public interface EventSender {
    void send(ClientEvent event);
}
