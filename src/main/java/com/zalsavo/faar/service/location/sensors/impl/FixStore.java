/*
 * Acts as the single store for the newest location fix and as the answer to every sensor question.
 * notifyFix records the fix, its arrival time and whether the position changed, then passes it to
 * each registered listener. The sensor, accuracy, reliability and idle queries read that shared
 * state under the object's lock; availability, confidence and monitoring state ask the device's
 * LocationManager, WifiManager and global settings at call time.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.zalsavo.faar.service.common.ListenerRegistry;
import com.zalsavo.faar.service.location.AirplaneModeAware;
import com.zalsavo.faar.service.location.LocationFix;
import com.zalsavo.faar.service.location.LocationFixListener;
import com.zalsavo.faar.service.location.LocationTracker;
import com.zalsavo.faar.service.location.MonitoringState;
import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;
import com.zalsavo.faar.service.location.sensors.AccuracyProvider;
import com.zalsavo.faar.service.location.sensors.FixProvider;
import com.zalsavo.faar.service.location.sensors.SensorConfidence;
import com.zalsavo.faar.service.location.sensors.SensorSource;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the latest location fix and passes every fix to its listeners (held weakly). It answers
 * the chain's questions about the sensors from that fix and from the device's location settings.
 */
public class FixStore extends ListenerRegistry<LocationFixListener> implements LocationTracker, LocationFixListener,
        FixProvider, SensorSource, SensorStatus, AccuracyProvider, SensorConfidence, IdleDetector, AirplaneModeAware {
    private static final Logger LOG = LoggerFactory.getLogger(FixStore.class);

    /** A fix older than this (ten minutes) is no longer trusted. */
    private static final long MAX_FIX_AGE = 10 * 60 * 1000L;

    /** A fix less accurate than this (metres) is not reliable. */
    private static final float RELIABLE_ACCURACY = 200f;

    private final Context context;
    /**
     * Null until the first fix; the getters fall back to defaults until then.
     */
    private LocationFix lastFix;
    /**
     * Arrival time on this device, unlike the fix's own provider time.
     */
    private long lastUpdate;
    /**
     * Starts true, so the store is not idle before two fixes have been compared.
     */
    private boolean moved = true;

    public FixStore(Context context) {
        this.context = context;
    }

    @Override
    public void addFixListener(LocationFixListener listener) {
        addListener(listener);
    }

    @Override
    public void removeFixListener(LocationFixListener listener) {
        removeListener(listener);
    }

    @Override
    public void notifyFix(LocationFix fix) {
        synchronized (this) {
            // The first fix leaves moved as it was, because there is nothing to compare it with.
            if (lastFix != null) {
                // Exact double comparison: any change in either coordinate counts as a move.
                moved = lastFix.getLatitude() != fix.getLatitude() || lastFix.getLongitude() != fix.getLongitude();
            }
            lastFix = fix;
            lastUpdate = System.currentTimeMillis();
        }
        // Listeners are called outside the lock, so a slow listener does not block the getters.
        Iterator<LocationFixListener> it = iterator();
        while (it.hasNext()) {
            LocationFixListener listener = it.next();
            try {
                listener.notifyFix(fix);
            } catch (RuntimeException e) {
                // A failing listener is logged and skipped, so the listeners after it still
                // receive the fix.
                LOG.error("Fix listener failed", e);
            }
        }
    }

    @Override
    public synchronized LocationFix getFix() {
        return lastFix;
    }

    /** The given fix when it is recent enough to use again, otherwise none. */
    @Override
    public LocationFix getPassiveFix(LocationFix fix) {
        // Age is measured from the fix's own time. For example, a fix 9 minutes old is returned;
        // one 11 minutes old gives null.
        if (fix != null && System.currentTimeMillis() - fix.getTime() <= MAX_FIX_AGE) {
            return fix;
        }
        return null;
    }

    @Override
    public synchronized String getSensor() {
        // Before any fix, the network provider is assumed.
        return lastFix == null ? LocationManager.NETWORK_PROVIDER : lastFix.getProvider();
    }

    @Override
    public boolean isAvailable(String sensor) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null sensor name counts as unavailable.
        return sensor != null && manager != null && manager.isProviderEnabled(sensor);
    }

    @Override
    public synchronized long getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public synchronized float getAccuracy(ConsumptionPreferences preferences) {
        // Before any fix, the largest float is returned, so it compares worse than any real
        // accuracy.
        return lastFix == null ? Float.MAX_VALUE : lastFix.getAccuracy();
    }

    /**
     * 1 while the provider of the latest fix (network before the first fix) is enabled, 0.5 while
     * only the other one (GPS or network) is, 0 when neither is.
     */
    @Override
    public float getConfidence() {
        String sensor = getSensor();
        // Any provider other than GPS has GPS as its fallback.
        String other = LocationManager.GPS_PROVIDER.equals(sensor) ? LocationManager.NETWORK_PROVIDER
                : LocationManager.GPS_PROVIDER;
        if (isAvailable(sensor)) {
            return 1f;
        }
        return isAvailable(other) ? 0.5f : 0f;
    }

    @Override
    public synchronized boolean isReliable() {
        // Age here is measured from when the fix arrived. For example, 150 m accuracy received 5
        // minutes ago is reliable; 250 m is not, however fresh.
        return lastFix != null && lastFix.getAccuracy() <= RELIABLE_ACCURACY
                && System.currentTimeMillis() - lastUpdate <= MAX_FIX_AGE;
    }

    /** Idle while the last two fixes were at the same spot. */
    @Override
    public synchronized boolean isIdle() {
        return !moved;
    }

    @Override
    public MonitoringState getMonitoringState() {
        MonitoringState state = new MonitoringState();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean gps = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        state.setGpsEnabled(gps);
        // Location counts as on when either provider is enabled.
        state.setEnabled(gps || network);
        state.setWifiEnabled(wifi != null && wifi.isWifiEnabled());
        // A missing setting reads as 0, meaning not in airplane mode.
        state.setInAirplaneMode(Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
        return state;
    }
}
