/*
 * Declares getters for the services of the user-context layer, so code can receive this one object
 * and look up user sync, sessions, places, campaigns, location, analytics, content, caching and
 * more from it. ServicesHolder carries an implementation; this interface only defines the lookups,
 * not how instances are created.
 */
package com.dorrizo.usercontext.analytics;

import com.fenrirel.services.LocationService;
import com.fenrirel.services.ProfileService;
import com.zalsavo.faar.plugins.PluginManager;
import com.zalsavo.faar.service.session.SessionService;
import com.zalsavo.faar.service.session.activity.ActivityService;
import com.zalsavo.faar.service.content.ContentRefresher;
import com.zalsavo.faar.service.content.EventContentService;
import com.zalsavo.faar.service.common.UserContextConfig;
import com.zalsavo.faar.service.place.PlaceService;
import com.zalsavo.faar.service.place.campaign.api.CampaignService;
import com.zalsavo.faar.service.place.campaign.api.SyncService;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.location.AirplaneModeAware;
import com.zalsavo.faar.service.location.LocationTracker;
import com.zalsavo.faar.service.location.power.LocationRunGate;
import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;
import com.zalsavo.faar.service.profiling.ProfilingStore;
import com.zalsavo.faar.service.ppoi.PpoiRefresher;
import com.zalsavo.faar.service.privacy.ProfilePermissionSource;
import com.zalsavo.faar.service.user.UserSync;
import com.zalsavo.faar.service.user.application.UserApplicationService;
import com.dorrizo.usercontext.analytics.model.ModelService;
import com.dorrizo.usercontext.engine.server.PredictionService;

/**
 * Single access point to the shared service instances.
 */
public interface UserContextServices {

	/**
	 * Returns UserSync, which AnalyticsEventSender consults for the current user before sending
	 * events or uploads.
	 */
	UserSync getUserService();
	SessionService getSessionService();
	ActivityService getActivityService();
	UserContextConfig getConfig();
	ProfilingStore getProfilingStore();
	PlaceService getPlaceService();
	CampaignService getCampaignService();
	/**
	 * The type is UserApplicationService; AnalyticsEventSender must receive one through
	 * setUserApplicationProcessor before logClientEvent works.
	 */
	UserApplicationService getUserApplicationProcessor();
	/**
	 * AnalyticsEventSender is one AnalyticsService implementation in this code.
	 */
	AnalyticsService getAnalyticsService();
	EventContentService getContentService();
	ContentRefresher getContentRefresher();
	/**
	 * Two location accessors exist: LocationTracker from the faar stack and LocationService from
	 * the fenrirel package; they are distinct types.
	 */
	LocationTracker getLocationTracker();
	LocationService getLocationService();
	AirplaneModeAware getMonitoringStateSource();
	LocationRunGate getLocationRunGate();
	ProfileService getProfileService();
	ProfilePermissionSource getProfilePermissions();
	PredictionService getPredictionService();
	ModelService getModelService();
	PluginManager getPluginManager();
	ConsumptionPreferences getConsumptionPreferences();
	PpoiRefresher getPpoiRefresher();
	SyncService getSyncService();
	CacheStore getCacheService();
}
