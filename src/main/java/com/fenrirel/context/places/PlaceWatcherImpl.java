package com.fenrirel.context.places;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.zalsavo.faar.service.EventSource;
import com.zalsavo.faar.service.Observer;
import com.zalsavo.faar.service.common.ListenerRegistry;
import com.zalsavo.faar.service.location.PlaceEvent;
import com.zalsavo.faar.service.location.power.LocationRunGate;
import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;
import com.zalsavo.faar.service.session.SessionService;
import com.zalsavo.faar.service.session.activity.ActivityService;

import java.util.Iterator;

/**
 * Listens to the place processor's place events while it has listeners of its own, and passes
 * each event on to them. Like the fix watcher, it holds its listeners weakly.
 */
public class PlaceWatcherImpl extends ListenerRegistry<PlaceListener> implements PlaceWatcher, Observer<PlaceEvent> {
    public static final Logger LOG = LoggerFactory.getLogger(PlaceWatcherImpl.class);
    private EventSource<PlaceEvent> placeProcessor;
    private ActivityService placeEventProcessor;
    private LocationRunGate geofenceProcessor;
    private ConsumptionPreferences locationParams;

    public void addPlaceListener(PlaceListener listener) {
        addListener(listener);
    }

    public void removePlaceListener(PlaceListener listener) {
        removeListener(listener);
    }

    /**
     * A failing listener does not stop delivery to the rest.
     */
    @Override
    public void notify(PlaceEvent event) {
        Iterator<PlaceListener> listeners = iterator();
        while (listeners.hasNext()) {
            PlaceListener listener = listeners.next();
            try {
                listener.placeEvent(event);
            } catch (Exception e) {
                LOG.error("PlaceListener failed - continuing", e);
            }
        }
        cleanupDeadReferences();
    }

    /**
     * The session service publishes the place events; one that is no source of them is refused
     * with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public synchronized void setPlaceProcessor(SessionService placeProcessor) {
        if (this.placeProcessor != null) {
            this.placeProcessor.removeEventListener(this);
        }
        this.placeProcessor = (EventSource<PlaceEvent>) placeProcessor;
        if (this.placeProcessor != null && getListenerCount() > 0) {
            this.placeProcessor.addEventListener(this);
        }
    }

    public synchronized void setPlaceEventProcessor(ActivityService placeEventProcessor) {
        this.placeEventProcessor = placeEventProcessor;
    }

    public synchronized void setGeofenceProcessor(LocationRunGate geofenceProcessor) {
        this.geofenceProcessor = geofenceProcessor;
    }

    public synchronized void setLocationParams(ConsumptionPreferences locationParams) {
        this.locationParams = locationParams;
    }

    @Override
    protected synchronized void start() {
        if (this.placeProcessor != null) {
            this.placeProcessor.addEventListener(this);
        }
    }

    @Override
    protected synchronized void stop() {
        if (this.placeProcessor != null) {
            this.placeProcessor.removeEventListener(this);
        }
    }
}
