/*
 * Implements FixWatcher by passing every call to one FixNotifier it owns, which holds the
 * listeners and the tracker registration.
 */
package com.fenrirel.context.fixes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.zalsavo.faar.service.location.LocationTracker;

public class FixWatcherImpl implements FixWatcher {
    public static final Logger LOG = LoggerFactory.getLogger(FixWatcherImpl.class);
    private FixNotifier notifier = new FixNotifier();

    public void addFixListener(FixListener listener) {
        // Adding a listener doesn't register the notifier with the tracker; that happens in
        // setFixProcessor or FixNotifier.start.
        this.notifier.addListener(listener);
    }

    public void removeAllListeners() {
        this.notifier.removeAllListeners();
    }

    public void removeFixListener(FixListener listener) {
        this.notifier.removeListener(listener);
    }

    public void setFixProcessor(LocationTracker fixProcessor) {
        this.notifier.setFixProcessor(fixProcessor);
    }
}
