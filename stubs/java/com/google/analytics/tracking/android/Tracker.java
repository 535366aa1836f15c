/*
 * Stand-in for the Google Analytics SDK v2 Tracker (not served by any Maven repository): plain, no network; each hit
 * is only written to the log.
 */
package com.google.analytics.tracking.android;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tracker {

    private static final Logger LOG = LoggerFactory.getLogger(Tracker.class);

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void sendView(String appScreen) {
        LOG.debug("{} view {}", mTrackingId, appScreen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        LOG.debug("{} event {} / {} / {} / {}", mTrackingId, category, action, label, value);
    }
}
