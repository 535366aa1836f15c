package com.zalsavo.faar.service.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} implementation that is notified when the user's time zone changes.
 * 
 */
public class TimeZoneChangeBroadcastReceiver extends BroadcastReceiver {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(TimeZoneChangeBroadcastReceiver.class);

    private UserSync userSync;

    /**
     * Constructor
     * 
     * @param userSync {@link UserSync} implementation to use to update the time zone
     */
    public TimeZoneChangeBroadcastReceiver(UserSync userSync) {
        this.userSync = userSync;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions delivered to this receiver are ignored.
        if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // Exceptions are swallowed so that a failed sync cannot crash the receiver's process.
            try {
                userSync.sync();
            } catch (Exception e) {
                // sync failures are ignored
            }
        }
    }
}
