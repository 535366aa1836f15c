/*
 * Between register and unregister it receives each battery-changed broadcast and reports to the
 * job queue whether the device is on AC or USB power. DefaultJobQueue treats a switch to true as
 * its cue to run pending jobs.
 */
package com.zalsavo.faar.jobs.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.zalsavo.faar.jobs.JobListener;
import com.zalsavo.faar.service.LocationListener2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for battery status events and tells a JobListener whether the device
 * is plugged in.
 *
 */
public class BatteryStatusReceiver extends BroadcastReceiver implements LocationListener2 {

    private static Logger LOG = LoggerFactory.getLogger(BatteryStatusReceiver.class.getSimpleName());

    private final JobListener jobQueue;

    private Context context;

    public BatteryStatusReceiver(final Context context, final JobListener jobQueue) {
        this.context = context;
        this.jobQueue = jobQueue;
    }

    @Override
    public final void register() {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public final void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(final Context unused, final Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

            // A missing extra reads as 0, so the device counts as unplugged; the wireless charging
            // value also gives false, since only AC and USB are checked.
            final int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            final boolean enabled =
                    (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB);
            jobQueue.setEnabled(enabled);

        }
    }

}
