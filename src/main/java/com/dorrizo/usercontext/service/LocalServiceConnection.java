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
 * Client side of the GimbalService binding. On connect it copies every sub-service reference out
 * of the binder and then serves them through its own getters. Every getter returns null until
 * onServiceConnected has run.
 */
public final class LocalServiceConnection implements ServiceConnection, UserContextServices {

    private UserApplicationService userApplicationProcessor;
    private SessionService sessionService;
    private ProfileService profileService;
    /**
     * True only after onServiceConnected and until onServiceDisconnected.
     */
    private boolean bound;
    /**
     * Listener told once every reference has been cached. Despite the name, it is not the IBinder.
     */
    private final ServiceConnectionListener binder;
    private UserContextConfig deviceService;
    private ProfilePermissionSource notificationService;
    private AirplaneModeAware locationProvider;
    private ActivityService activityService;
    private LocationRunGate geoService;
    private PredictionService predictionService;
    private ModelService modelService;
    private SyncService syncService;
    private ContentRefresher contentCache;
    private PluginManager platformInfo;
    private ConsumptionPreferences geoFenceTracker;
    private PpoiRefresher powerService;
    private ProfilingStore geofenceService;
    private PlaceService eventService;
    private CampaignService campaignService;
    private EventContentService contentService;
    private AnalyticsService analyticsService;
    private LocationTracker locationTracker;
    private UserSync userService;
    private LocationService locationService;
	private CacheStore cacheService;

    public LocalServiceConnection(final ServiceConnectionListener binder) {
        this.binder = binder;
    }

    public final boolean isBound() {
        return bound;
    }

	@Override
	public final UserSync getUserService() {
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
	public final UserContextConfig getDeviceService() {
		return deviceService;
	}

	@Override
	public final ProfilingStore getGeofenceService() {
		return geofenceService;
	}

	@Override
	public final PlaceService getEventService() {
		return eventService;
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
	public final ContentRefresher getContentCache() {
		return contentCache;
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
		// These are snapshots taken at connect time. Later changes behind the binder are not seen
		// until the next connect.
		userService = binder.getUserService();
		sessionService = binder.getSessionService();
		activityService = binder.getActivityService();
		deviceService = binder.getDeviceService();
		locationTracker = binder.getLocationTracker();
		geofenceService = binder.getGeofenceService();
		eventService = binder.getEventService();
		campaignService = binder.getCampaignService();
		contentService = binder.getContentService();
		powerService = binder.getPowerService();
        locationService = binder.getLocationService();
        locationProvider = binder.getLocationProvider();
        geoFenceTracker = binder.getGeoFenceTracker();
        geoService = binder.getGeoService();
        profileService = binder.getProfileService();
        notificationService = binder.getNotificationService();
        analyticsService = binder.getAnalyticsService();
		userApplicationProcessor = binder.getUserApplicationProcessor();
		contentCache = binder.getContentCache();
		predictionService = binder.getPredictionService();
		modelService = binder.getModelService();
		platformInfo = binder.getPlatformInfo();
		syncService = binder.getSyncService();
		cacheService = binder.getCacheService();
		// Copying finishes and bound is set before the listener is called, so the listener can use
		// any getter and isBound() at once.
		bound = true;
		this.binder.onServiceConnected(this);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared. The cached references stay set, and the getters keep returning
        // them after a disconnect.
        bound = false;
	}

    @Override
    public final LocationRunGate getGeoService() {
        return geoService;
    }

    @Override
    public final ProfileService getProfileService() {
        return profileService;
    }

    @Override
    public final ProfilePermissionSource getNotificationService() {
        return notificationService;
    }

    @Override
    public final AirplaneModeAware getLocationProvider() {
        return locationProvider;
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
	public final PluginManager getPlatformInfo(){
		return platformInfo;
	}

    @Override
    public final ConsumptionPreferences getGeoFenceTracker() {
        return geoFenceTracker;
    }

    @Override
    public final PpoiRefresher getPowerService() {
        return powerService;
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
