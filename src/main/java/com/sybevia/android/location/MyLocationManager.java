package com.sybevia.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's location for one screen: on start it reports the last known fix, then (unless the callback is
 * content with that) asks the GPS and network providers for fixes every minTime ms until stopped. Callbacks run on
 * the main thread.
 */
public class MyLocationManager {

    private static final Logger LOG = LoggerFactory.getLogger(MyLocationManager.class);

    public interface Callback {

        /** Neither the GPS nor the network provider is enabled. */
        void onLocationProviderNotFound();

        /**
         * @param location the newest last-known fix.
         * @return true if it will do (no updates are asked for), false to ask for new fixes.
         */
        boolean onLastKnownLocationSuccess(Location location);

        void onStartLocationUpdates();

        void onStopLocationUpdates();

        void onMyLocationSuccess(Location location);

        /** Updates could not go on: no provider left enabled, or permission refused. */
        void onMyLocationFailure();
    }

    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final LocationManager mLocationManager;
    private Callback mCallback;
    private long mMinTime;
    private boolean mUpdating;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mCallback.onMyLocationSuccess(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (getEnabledProviders().isEmpty()) {
                stopMyLocation();
                mCallback.onMyLocationFailure();
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public MyLocationManager(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * @param minTime the least time between fixes, in ms.
     */
    public void setMinTime(long minTime) {
        mMinTime = minTime;
    }

    public void startMyLocation() {
        if (mUpdating) {
            return;
        }
        final List<String> providers = getEnabledProviders();
        if (providers.isEmpty()) {
            mCallback.onLocationProviderNotFound();
            return;
        }
        try {
            final Location last = LocationUtils.getLastKnownLocation(mLocationManager);
            if (last != null && mCallback.onLastKnownLocationSuccess(last)) {
                return;
            }
            for (String provider : providers) {
                mLocationManager.requestLocationUpdates(provider, mMinTime, 0f, mListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            LOG.warn("location permission refused", e);
            mLocationManager.removeUpdates(mListener);
            mCallback.onMyLocationFailure();
            return;
        }
        mUpdating = true;
        mCallback.onStartLocationUpdates();
    }

    /**
     * Stops the updates; does nothing when none run.
     */
    public void stopMyLocation() {
        if (!mUpdating) {
            return;
        }
        mLocationManager.removeUpdates(mListener);
        mUpdating = false;
        mCallback.onStopLocationUpdates();
    }

    private List<String> getEnabledProviders() {
        final List<String> enabled = new ArrayList<String>();
        for (String provider : PROVIDERS) {
            if (mLocationManager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        return enabled;
    }
}
