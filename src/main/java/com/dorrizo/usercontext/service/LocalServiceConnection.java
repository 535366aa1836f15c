/*
 * Client side of the binding to GimbalService: when Android delivers the service's binder,
 * onServiceConnected casts it to GimbalService.LocalBinder, copies every component reference it
 * exposes into fields, marks the connection bound and passes itself to the listener. Because it
 * implements UserContextServices, callers use this object directly as the component accessor, and
 * every getter just returns its cached field. Before the first connection all getters return null.
 * A later reconnection overwrites every cached reference with the new binder's values.
 */
package com.dorrizo.usercontext.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenrirel.services.LocationService;
import com.fenrirel.services.ProfileService;
import com.zalsavo.faar.plugins.PluginManager;
import com.zalsavo.faar.service.session.SessionService;
import com.zalsavo.faar.service.session.activity.ActivityService;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.content.ContentRefresher;
import com.zalsavo.faar.service.content.EventContentService;
import com.zalsavo.faar.service.common.UserContextConfig;
import com.zalsavo.faar.service.place.PlaceService;
import com.zalsavo.faar.service.place.campaign.api.CampaignService;
import com.zalsavo.faar.service.place.campaign.api.SyncService;
import com.zalsavo.faar.service.profiling.ProfilingStore;
import com.zalsavo.faar.service.location.AirplaneModeAware;
import com.zalsavo.faar.service.location.LocationTracker;
import com.zalsavo.faar.service.location.power.LocationRunGate;
import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;
import com.zalsavo.faar.service.ppoi.PpoiRefresher;
import com.zalsavo.faar.service.privacy.ProfilePermissionSource;
import com.zalsavo.faar.service.user.UserSync;
import com.zalsavo.faar.service.user.application.UserApplicationService;
import com.dorrizo.usercontext.analytics.AnalyticsService;
import com.dorrizo.usercontext.analytics.UserContextServices;
import com.dorrizo.usercontext.analytics.model.ModelService;
import com.dorrizo.usercontext.engine.server.PredictionService;

/**
 * Final class that is both the ServiceConnection passed to bindService and the component accessor
 * handed to the listener.
 */
public final class LocalServiceConnection implements ServiceConnection, UserContextServices {

    /**
     * Each component field below is written only in onServiceConnected; it holds null until then
     * and keeps its last value after a disconnect.
     */
    private UserApplicationService userApplicationProcessor;
    private SessionService sessionService;
    private ProfileService profileService;
    /**
     * True only after onServiceConnected and until onServiceDisconnected.
     */
    private boolean bound;
    /**
     * Listener told once every reference has been cached.
     */
    private final ServiceConnectionListener listener;
    private UserContextConfig config;
    private ProfilePermissionSource profilePermissions;
    private AirplaneModeAware monitoringStateSource;
    private ActivityService activityService;
    private LocationRunGate locationRunGate;
    private PredictionService predictionService;
    private ModelService modelService;
    private SyncService syncService;
    private ContentRefresher contentRefresher;
    private PluginManager pluginManager;
    private ConsumptionPreferences consumptionPreferences;
    private PpoiRefresher ppoiRefresher;
    private ProfilingStore profilingStore;
    private PlaceService placeService;
    private CampaignService campaignService;
    private EventContentService contentService;
    private AnalyticsService analyticsService;
    private LocationTracker locationTracker;
    private UserSync userService;
    private LocationService locationService;
	private CacheStore cacheService;

    /**
     * The listener is called unconditionally in onServiceConnected, so it must not be null.
     */
    public LocalServiceConnection(final ServiceConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * False before the first connection and after a disconnect; in both states the getters return
     * null or references from the ended connection.
     */
    public final boolean isBound() {
        return bound;
    }

	@Override
	public final UserSync getUserService() {
		// Plain field read; returns null until the first onServiceConnected.
		return userService;
	}

	@Override
	public final SessionService getSessionService() {
		return sessionService;
	}

	@Override
	public final ActivityService getActivityService() {
		return activityService;
	}

	@Override
	public final UserContextConfig getConfig() {
		return config;
	}

	@Override
	public final ProfilingStore getProfilingStore() {
		return profilingStore;
	}

	@Override
	public final PlaceService getPlaceService() {
		return placeService;
	}

	@Override
	public final CampaignService getCampaignService() {
		return campaignService;
	}

	@Override
	public final UserApplicationService getUserApplicationProcessor() {
		return userApplicationProcessor;
	}

	@Override
	public final AnalyticsService getAnalyticsService() {
		return analyticsService;
	}

	@Override
	public final EventContentService getContentService() {
		return contentService;
	}

	@Override
	public final ContentRefresher getContentRefresher() {
		return contentRefresher;
	}

	@Override
	public final LocationTracker getLocationTracker() {
		return locationTracker;
	}

    @Override
    public final LocationService getLocationService() {
        return locationService;
    }

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// cast the IBinder and get UserContext instance
		final GimbalService.LocalBinder binder = (GimbalService.LocalBinder) service;
		// All references are copied before bound is set and the listener is notified, so the
		// listener sees a fully populated object.
		userService = binder.getUserService();
		sessionService = binder.getSessionService();
		activityService = binder.getActivityService();
		config = binder.getConfig();
		locationTracker = binder.getLocationTracker();
		profilingStore = binder.getProfilingStore();
		placeService = binder.getPlaceService();
		campaignService = binder.getCampaignService();
		contentService = binder.getContentService();
		ppoiRefresher = binder.getPpoiRefresher();
        locationService = binder.getLocationService();
        monitoringStateSource = binder.getMonitoringStateSource();
        consumptionPreferences = binder.getConsumptionPreferences();
        locationRunGate = binder.getLocationRunGate();
        profileService = binder.getProfileService();
        profilePermissions = binder.getProfilePermissions();
        analyticsService = binder.getAnalyticsService();
		userApplicationProcessor = binder.getUserApplicationProcessor();
		contentRefresher = binder.getContentRefresher();
		predictionService = binder.getPredictionService();
		modelService = binder.getModelService();
		pluginManager = binder.getPluginManager();
		syncService = binder.getSyncService();
		cacheService = binder.getCacheService();
		// Set after the copies and before the callback, so isBound is already true inside the
		// listener.
		bound = true;
		// Passes this connection, not the binder, so the listener reads components through the
		// cached getters.
		this.listener.onServiceConnected(this);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
        // The name argument is ignored, and the listener receives no callback for a disconnect.
        bound = false;
	}

    @Override
    public final LocationRunGate getLocationRunGate() {
        // Like the getters above, returns the value cached at the last connection, or null if none
        // has happened.
        return locationRunGate;
    }

    @Override
    public final ProfileService getProfileService() {
        return profileService;
    }

    @Override
    public final ProfilePermissionSource getProfilePermissions() {
        return profilePermissions;
    }

    @Override
    public final AirplaneModeAware getMonitoringStateSource() {
        return monitoringStateSource;
    }

	@Override
	public final PredictionService getPredictionService() {
		return predictionService;
	}
	
	@Override
	public final ModelService getModelService() {
		return modelService;
	}

	@Override
	public final PluginManager getPluginManager(){
		return pluginManager;
	}

    @Override
    public final ConsumptionPreferences getConsumptionPreferences() {
        return consumptionPreferences;
    }

    @Override
    public final PpoiRefresher getPpoiRefresher() {
        return ppoiRefresher;
    }

	@Override
	public final SyncService getSyncService() {
		return syncService;
	}
	
	@Override
	public final CacheStore getCacheService() {
		return cacheService;
	}
}
