/*
 * Gives one facade object per Context over a local background service, handing out its watchers
 * and engine once startup completes. getInstance caches instances in a weak map keyed by the
 * caller's Context, and the constructor binds the service helper with the instance itself as
 * startup listener. When the helper reports the connection, startupComplete waits 2000 ms on a
 * timer thread, then posts to the handler. The handler calls every queued GojiraStartupListener on
 * its own thread and nulls the list. Most getters reach through service objects that exist only
 * after the connection, so callers should wait for startup first.
 */
package com.fenrirel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenrirel.context.LocalServiceHelperWrapper;
import com.fenrirel.context.LocationMonitoringStatus;
import com.fenrirel.context.applicationhistory.AppWatcher;
import com.fenrirel.context.browsehistory.URLWatcher;
import com.fenrirel.context.fixes.FixWatcher;
import com.fenrirel.context.phonehistory.PhoneWatcher;
import com.fenrirel.context.places.PlaceWatcher;
import com.fenrirel.locations.RecurringLocationWatcher;
import com.fenrirel.profileengine.ProfileEngine;
import com.fenrirel.util.StartupListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class GojiraImpl implements Gojira, StartupListener<Object> {
    public static final Logger LOG = LoggerFactory.getLogger(GojiraImpl.class);
    private static Map<Context, GojiraImpl> instances;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * this instance, and that thread must have a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (startupListeners != null) {
                Iterator<GojiraStartupListener> iterator = startupListeners.iterator();
                while (iterator.hasNext()) {
                    GojiraStartupListener startupListener = iterator.next();
                    startupListener.startupComplete(GojiraImpl.this);
                }
                // Nulling the list marks startup as done, so addStartupListener then calls new
                // listeners directly instead of queueing them.
                startupListeners = null;
            }
        }
    };
    private List<GojiraStartupListener> startupListeners;
    private final LocalServiceHelperWrapper serviceHelper;

    static {
        instances = new WeakHashMap();
    }

    private GojiraImpl(Context context) {
        this.startupListeners = new ArrayList();
        // The helper keeps the application's context, so the instance doesn't hold its key.
        this.serviceHelper = new LocalServiceHelperWrapper(context.getApplicationContext());
        this.serviceHelper.bindToLocalService(this);
    }

    public static GojiraImpl getInstance(Context context) {
        // Lookup is by the exact Context object, so two different Contexts of the same app get two
        // instances, each binding its own helper.
        GojiraImpl impl = instances.get(context);
        if (impl == null) {
            impl = new GojiraImpl(context);
            instances.put(context, impl);
        }
        return impl;
    }

    public synchronized void addStartupListener(GojiraStartupListener listener) {
        if (this.startupListeners == null) {
            listener.startupComplete(this);
        } else {
            this.startupListeners.add(listener);
        }
    }

    /**
     * Runs shutdown when the garbage collector finalizes the instance, unbinding the service if
     * the caller never did.
     */
    public void finalize() throws Throwable {
        shutdown();
        super.finalize();
    }

    public AppWatcher getAppWatcher() {
        // getProfileService returns null until the helper's onServiceConnected has run, so calling
        // this earlier throws NullPointerException.
        return this.serviceHelper.getProfileService().getAppWatcher();
    }

    public FixWatcher getFixWatcher() {
        return this.serviceHelper.getFixWatcher();
    }

    public LocationMonitoringStatus getLocationMonitoringStatus() {
        // Returns null if the monitoring state source hasn't been wired yet.
        return this.serviceHelper.getMonitoringStateWatcher().getLocationMonitoringStatus();
    }

    public PhoneWatcher getPhoneWatcher() {
        return this.serviceHelper.getProfileService().getPhoneWatcher();
    }

    public PlaceWatcher getPlaceWatcher() {
        return this.serviceHelper.getPlaceWatcher();
    }

    public ProfileEngine getProfileEngine() {
        return this.serviceHelper.getProfileService().getProfileEngine();
    }

    public RecurringLocationWatcher getRecurringLocationWatcher() {
        return this.serviceHelper.getLocationService().getRecurringLocationWatcher();
    }

    public URLWatcher getURLWatcher() {
        return this.serviceHelper.getProfileService().getURLWatcher();
    }

    /**
     * Unlike shutdown, this leaves place and fix listeners registered.
     */
    public void release() {
        this.serviceHelper.unbindFromLocalService();
    }

    public void shutdown() {
        this.serviceHelper.getPlaceWatcher().removeAllListeners();
        this.serviceHelper.getFixWatcher().removeAllListeners();
        this.serviceHelper.unbindFromLocalService();
    }

    protected void startupComplete() {
        // startup listeners are notified through the handler after a short delay
        new Timer("startup handler").schedule(new TimerTask() {
            public final void run() {
                GojiraImpl.this.handler.sendEmptyMessage(0);
            }
        }, 2000);
    }

    public void startupComplete(Object object) {
        startupComplete();
    }
}
