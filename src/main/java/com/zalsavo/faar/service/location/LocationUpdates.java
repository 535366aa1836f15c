/*
 * Drives location updates and the place-event chain. start asks the network provider for updates
 * at preferences interval times scale times rate, but only once setChain has supplied a gate and
 * that gate is runnable. Each update becomes a LocationFix, goes to the fix store and then
 * triggers runChain, which publishes every event the chain finds and tells the observer. setScale
 * and adjustRate re-register the updates with the new interval when updates are running. Airplane
 * mode changes and other callers reach runChain through refresh.
 */
package com.zalsavo.faar.service.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zalsavo.faar.service.LocationListener2;
import com.zalsavo.faar.service.Observer;
import com.zalsavo.faar.service.location.chain.ChainRunner;
import com.zalsavo.faar.service.location.chain.PlaceEventPublisher;
import com.zalsavo.faar.service.location.power.LocationRunGate;
import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;
import com.zalsavo.faar.service.location.sensors.impl.FixStore;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes locations from the device's network provider at the interval the consumption
 * preferences give (scaled by the chain, stretched by rate adjustments) while the location gate
 * lets it run. Each location goes to the fix store and then through the chain; the place events
 * found are published and told to the event observer.
 */
public class LocationUpdates implements LocationStateListener, LocationListener, LocationListener2 {
    private static final Logger LOG = LoggerFactory.getLogger(LocationUpdates.class);

    private final Context context;
    private final FixStore fixes;
    private final ConsumptionPreferences preferences;
    /**
     * The four collaborators below stay null until setChain; start does nothing and runChain
     * returns early until then.
     */
    private LocationRunGate gate;
    private ChainRunner chain;
    private PlaceEventPublisher publisher;
    private Observer<PlaceEvent> eventObserver;
    /**
     * Scale and rate multiply the preferences interval, so 1.0 for both leaves it unchanged.
     */
    private double scale = 1.0;
    private double rate = 1.0;
    /**
     * True only after requestLocationUpdates succeeded; guards removeUpdates in stop and restart.
     */
    private boolean started;

    public LocationUpdates(Context context, FixStore fixes, ConsumptionPreferences preferences) {
        this.context = context;
        this.fixes = fixes;
        this.preferences = preferences;
    }

    public void setChain(ChainRunner chain, PlaceEventPublisher publisher, LocationRunGate gate,
            Observer<PlaceEvent> eventObserver) {
        this.chain = chain;
        this.publisher = publisher;
        this.gate = gate;
        this.eventObserver = eventObserver;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public synchronized void start() {
        if (gate != null && gate.isRunnable()) {
            // For example, an interval of 60000 ms with scale 2 and rate 1.5 gives 180000 ms; the
            // cast to long drops any fraction.
            long interval = (long) (preferences.getIntervalMillis() * scale * rate);
            try {
                // A minimum distance of 0 means updates are limited by time only; the main looper
                // delivers onLocationChanged on the main thread.
                manager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0f, this,
                        Looper.getMainLooper());
                started = true;
            } catch (RuntimeException e) {
                // On failure started stays false, so stop and restart will not try to remove
                // updates that were never requested.
                LOG.error("Unable to request location updates", e);
            }
        }
    }

    @Override
    public synchronized void stop() {
        if (started) {
            manager().removeUpdates(this);
            started = false;
        }
        // The chain is stopped even when location updates were not running.
        if (chain != null) {
            chain.stopAll();
        }
    }

    private synchronized void restart() {
        // When updates are not running, nothing is requested here; the new scale or rate takes
        // effect at the next start.
        if (started) {
            manager().removeUpdates(this);
            started = false;
            start();
        }
    }

    /** Runs the chain now on the latest fix. */
    @Override
    public void refresh() {
        runChain();
    }

    @Override
    public void setScale(double scale) {
        this.scale = scale;
        restart();
    }

    @Override
    public void adjustRate(double rate) {
        this.rate = rate;
        restart();
    }

    private void runChain() {
        if (chain == null) {
            return;
        }
        // Events are collected first and only published after the chain has finished with the
        // whole list.
        List<PlaceEvent> events = new ArrayList<PlaceEvent>();
        chain.runChain(events);
        for (PlaceEvent event : events) {
            // Publisher and observer are set together with the chain in setChain, so they are
            // present whenever the chain is.
            publisher.publish(event);
            eventObserver.notify(event);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationFix fix = new LocationFix();
        fix.setLatitude(location.getLatitude());
        fix.setLongitude(location.getLongitude());
        fix.setAccuracy(location.getAccuracy());
        fix.setProvider(location.getProvider());
        fix.setTime(location.getTime());
        // The store is updated first, so it already holds this fix when the chain runs.
        fixes.notifyFix(fix);
        runChain();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
