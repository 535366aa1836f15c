package com.dorrizo.usercontext.engine.server;

import android.content.Context;

import com.zalsavo.gojira.denali.DenaliServiceWrapper;

/**
 * Starts the on-device context engine (Denali) in this process, at most once; the recurring
 * locations and predictions are read from it.
 */
public final class ServerStarter {

    private ServerStarter() {
    }

    public static void start(final Context context) {
        new DenaliServiceWrapper(context).connectToDenaliService(context);
    }
}
