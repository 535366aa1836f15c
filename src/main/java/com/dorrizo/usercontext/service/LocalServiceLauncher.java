package com.dorrizo.usercontext.service;

import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds to, then starts, the service that handles the given action inside this app's package.
 */
public class LocalServiceLauncher {

    private static final Logger LOG = LoggerFactory.getLogger(LocalServiceLauncher.class);

    private final Context context;
    private final LocalServiceConnection connection;
    private final String action;
    private boolean bindIssued;

    public LocalServiceLauncher(final Context context, final ServiceConnectionListener listener,
                                 final String action) {
        this.context = context;
        this.action = action;
        connection = new LocalServiceConnection(listener);
    }

    public final void startLocalService() {
        final Intent i = new Intent(action);
        i.setPackage(context.getPackageName());
        // BIND_AUTO_CREATE creates the service if needed. startService after a successful bind
        // keeps it running after unbind, until it is stopped.
        boolean issuedBind = context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        // test to make sure we actually issued the bind service call.  Don't throw an exception
        // if we can't find the Local Service.
        if(issuedBind) {
            bindIssued = true;
            context.startService(i);
        } else {
            LOG.error("Local Service binding failed: " + action);
        }
    }

    public final void stopLocalService() {
        // unbindService throws IllegalArgumentException for a connection that is not registered,
        // hence the check that a bind was issued.
        if (bindIssued) {
            bindIssued = false;
            context.unbindService(connection);
        }
    }

}
