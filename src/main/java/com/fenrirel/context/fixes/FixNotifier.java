/*
 * Relays location fixes from a tracker to registered FixListeners, converting each fix to the
 * local Fix type first. The notifier registers itself with the tracker in one of two ways: when
 * the tracker is set and listeners already exist, or when start is called. stop removes that
 * registration.
 */
package com.fenrirel.context.fixes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fenrirel.context.util.TypeConverter;
import com.zalsavo.faar.service.common.ListenerRegistry;
import com.zalsavo.faar.service.location.LocationFix;
import com.zalsavo.faar.service.location.LocationFixListener;
import com.zalsavo.faar.service.location.LocationTracker;

import java.util.Iterator;

public class FixNotifier extends ListenerRegistry<FixListener> implements LocationFixListener {
    public static final Logger LOG = LoggerFactory.getLogger(FixWatcherImpl.class);
    private LocationTracker fixProcessor;

    public void notifyFix(LocationFix fix) {
        notifyListeners(TypeConverter.convertContextLocationToMysphereLocation(fix));
    }

    public void notifyListeners(Fix fix) {
        Iterator<FixListener> listeners = iterator();
        while (listeners.hasNext()) {
            FixListener listener = listeners.next();
            // A listener that throws is logged and skipped, so the others still get the fix.
            try {
                listener.fixAquired(fix);
            } catch (Exception e) {
                LOG.error("FixListener failed - continuing", e);
            }
        }
        cleanupDeadReferences();
    }

    public synchronized void setFixProcessor(LocationTracker fixProcessor) {
        // Replacing a tracker that is already set is refused, since this notifier may still be
        // registered on it; passing null once a tracker exists is refused too.
        if (this.fixProcessor != null) {
            throw new RuntimeException("Leaking listener on old processor");
        }
        this.fixProcessor = fixProcessor;
        if (this.fixProcessor != null && getListenerCount() > 0) {
            fixProcessor.addFixListener(this);
        }
    }

    public synchronized void start() {
        // With no tracker yet, start does nothing, and setFixProcessor registers later if
        // listeners exist by then.
        if (this.fixProcessor != null) {
            this.fixProcessor.addFixListener(this);
        }
    }

    public synchronized void stop() {
        if (this.fixProcessor != null) {
            this.fixProcessor.removeFixListener(this);
        }
    }
}
