/*
 * Starts the context service on a boot-completed broadcast and stops it on a shutdown broadcast;
 * any other action builds the intent and does nothing more. The intent's action is read from a
 * fresh UserContextConfig, and setPackage limits it to this app's own package.
 */
package com.dorrizo.usercontext.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavo.faar.service.common.UserContextConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserContextServiceStartStopReceiver extends BroadcastReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(UserContextServiceStartStopReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        String appPackage = context.getPackageName();
        UserContextConfig config = new UserContextConfig(context);
        Intent startServiceIntent = new Intent(config.getContextServiceIntentAction());
        startServiceIntent.setPackage(appPackage);

        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // REBOOT TRIGGERED
            context.startService(startServiceIntent);
        } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            // SHUTDOWN
            context.stopService(startServiceIntent);
        }
    }
}
