/*
 * Re-runs the location chain whenever the device enters or leaves airplane mode, but only while
 * registered for that broadcast. The synchronized register, unregister, isEnabled and disable
 * methods share the enabled flag, so registering twice or unregistering twice is harmless.
 */
package com.zalsavo.faar.service.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalsavo.faar.service.LocationListener2;

/**
 * While enabled (registered), takes a new location whenever airplane mode changes.
 */
public class AirplaneModeReceiver extends BroadcastReceiver implements AirplaneModeWatcher, LocationListener2 {
    private final Context context;
    private final LocationStateListener locationState;
    /**
     * True exactly while this receiver is registered with the context; guards both register and
     * disable.
     */
    private boolean enabled;

    public AirplaneModeReceiver(Context context, LocationStateListener locationState) {
        this.context = context;
        this.locationState = locationState;
    }

    @Override
    public synchronized void register() {
        // Registering only when not yet enabled avoids a second registration of the same receiver.
        if (!enabled) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
            enabled = true;
        }
    }

    @Override
    public synchronized void unregister() {
        // Unregistering and disabling are the same operation here.
        disable();
    }

    @Override
    public synchronized boolean isEnabled() {
        return enabled;
    }

    @Override
    public synchronized void disable() {
        // The guard keeps unregisterReceiver from being called for a receiver that is not
        // registered, which Android rejects with an exception.
        if (enabled) {
            context.unregisterReceiver(this);
            enabled = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored.
        if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
            locationState.refresh();
        }
    }
}
