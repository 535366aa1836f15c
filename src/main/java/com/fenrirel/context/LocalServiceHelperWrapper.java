/*
 * Starts a local background service and, once it connects, keeps references to the services it
 * exposes and wires them into locally owned place, fix and monitoring watchers. Those three
 * watchers exist from construction, so callers can register listeners before the connection, while
 * the other service references stay null until onServiceConnected. Startup listeners queue until
 * the connection arrives and are each called once then. The queue is then set to null, so later
 * listeners are called immediately. unbindFromLocalService stops the launcher but leaves the
 * fetched references in place.
 */
package com.fenrirel.context;

import android.content.Context;

import com.fenrirel.MonitoringStateWatcher;
import com.fenrirel.context.fixes.FixWatcherImpl;
import com.fenrirel.context.places.PlaceWatcherImpl;
import com.fenrirel.services.LocationService;
import com.fenrirel.services.ProfileService;
import com.fenrirel.util.StartupListener;
import com.zalsavo.faar.service.common.UserContextConfig;
import com.zalsavo.faar.service.privacy.ProfilePermissionSource;
import com.dorrizo.usercontext.analytics.AnalyticsService;
import com.dorrizo.usercontext.analytics.UserContextServices;
import com.dorrizo.usercontext.analytics.model.ModelService;
import com.dorrizo.usercontext.service.LocalServiceLauncher;
import com.dorrizo.usercontext.service.ServiceConnectionListener;

import java.util.ArrayList;
import java.util.List;

public class LocalServiceHelperWrapper implements ServiceConnectionListener {
    private final String clientId;
    private final Context context;
    private ModelService corePermissionProcessor;
    private AnalyticsService eventLogProcessor;
    private final FixWatcherImpl fixWatcher;
    private com.zalsavo.faar.service.location.power.LocationRunGate geofenceProcessor;
    private ProfilePermissionSource interestsProcessor;
    private LocationService locationService;
    private LocalServiceLauncher localService;
    private final MonitoringStateWatcher monitoringStateWatcher;
    private final PlaceWatcherImpl placeWatcher;
    private ProfileService profileService;
    private List<StartupListener<? super LocalServiceHelperWrapper>> startupListeners;

    public LocalServiceHelperWrapper(Context context) {
        this.startupListeners = new ArrayList();
        this.context = context;
        // The intent action read from the configuration serves as the client id handed to the
        // launcher.
        this.clientId = new UserContextConfig(context).getContextServiceIntentAction();
        this.placeWatcher = new PlaceWatcherImpl();
        this.fixWatcher = new FixWatcherImpl();
        this.monitoringStateWatcher = new MonitoringStateWatcher();
    }

    protected synchronized void addStartupListener(StartupListener<? super LocalServiceHelperWrapper> listener) {
        // A null list means onServiceConnected has already notified the queue, so the listener is
        // answered at once.
        if (this.startupListeners == null) {
            listener.startupComplete(this);
        } else {
            this.startupListeners.add(listener);
        }
    }

    public synchronized void bindToLocalService(StartupListener<? super LocalServiceHelperWrapper> listener) {
        // Only the first bind creates and starts the launcher. While it exists, later binds call
        // the listener at once, whether or not the connection has arrived.
        if (this.localService == null) {
            this.localService = new LocalServiceLauncher(this.context, this, this.clientId);
            this.localService.startLocalService();
            addStartupListener(listener);
        } else {
            listener.startupComplete(this);
        }
    }

    public Context getContext() {
        return this.context;
    }

    public ModelService getCorePermissionProcessor() {
        return this.corePermissionProcessor;
    }

    public AnalyticsService getEventLogProcessor() {
        return this.eventLogProcessor;
    }

    public FixWatcherImpl getFixWatcher() {
        return this.fixWatcher;
    }

    public com.zalsavo.faar.service.location.power.LocationRunGate getGeofenceProcessor() {
        return this.geofenceProcessor;
    }

    public ProfilePermissionSource getInterestsProcessor() {
        return this.interestsProcessor;
    }

    public LocationService getLocationService() {
        return this.locationService;
    }

    public MonitoringStateWatcher getMonitoringStateWatcher() {
        return this.monitoringStateWatcher;
    }

    public PlaceWatcherImpl getPlaceWatcher() {
        return this.placeWatcher;
    }

    public ProfileService getProfileService() {
        return this.profileService;
    }

    @Override
    public void onServiceConnected(UserContextServices serviceHelper) {
        this.corePermissionProcessor = serviceHelper.getModelService();
        this.eventLogProcessor = serviceHelper.getAnalyticsService();
        this.profileService = serviceHelper.getProfileService();
        this.locationService = serviceHelper.getLocationService();
        this.geofenceProcessor = serviceHelper.getLocationRunGate();
        this.interestsProcessor = serviceHelper.getProfilePermissions();
        // Place wiring is attempted as one block: if one setter throws, the ones after it are
        // skipped, but the fix and monitoring wiring below still run.
        try {
            this.placeWatcher.setPlaceProcessor(serviceHelper.getSessionService());
            this.placeWatcher.setPlaceEventProcessor(serviceHelper.getActivityService());
            this.placeWatcher.setGeofenceProcessor(serviceHelper.getLocationRunGate());
            this.placeWatcher.setLocationParams(serviceHelper.getConsumptionPreferences());
        } catch (Exception e) {
            // failures while wiring the place watcher are ignored
        }
        // FixNotifier throws a RuntimeException if a tracker is already set, so a repeated
        // connection after a non-null tracker stops here, before the listeners are notified.
        this.fixWatcher.setFixProcessor(serviceHelper.getLocationTracker());
        this.monitoringStateWatcher.setLocationControl(serviceHelper.getMonitoringStateSource());
        // Notifying under the lock keeps addStartupListener from adding a listener between the
        // loop and the reset to null, so each queued listener is called exactly once.
        synchronized (this) {
            if (this.startupListeners != null) {
                for (StartupListener<? super LocalServiceHelperWrapper> listener : this.startupListeners) {
                    listener.startupComplete(this);
                }
                this.startupListeners = null;
            }
        }
    }

    public synchronized void unbindFromLocalService() {
        // A second call does nothing because the launcher is already null. A later bind starts a
        // new launcher and calls its listener at once, because the queue stays null.
        if (this.localService != null) {
            this.localService.stopLocalService();
            this.localService = null;
        }
    }
}
