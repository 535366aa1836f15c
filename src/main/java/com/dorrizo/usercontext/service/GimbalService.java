/*
 * Android service that builds a ServiceFacade when it is created and hands it to in-process
 * clients through a LocalBinder. onCreate creates the facade from this service and, if the
 * facade's config reports server mode, starts the local server; any exception along the way is
 * logged instead of thrown. onBind returns the single LocalBinder, whose getters read the outer
 * service's facade field on every call, so they see the facade assigned in onCreate. onDestroy
 * shuts the facade down before the base class teardown. LocalServiceConnection is the client side
 * that casts this binder and caches what its getters return.
 */
package com.dorrizo.usercontext.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.fenrirel.services.LocationService;
import com.fenrirel.services.ProfileService;
import com.zalsavo.faar.plugins.PluginManager;
import com.zalsavo.faar.service.ServiceFacade;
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
import com.dorrizo.usercontext.engine.server.ServerStarter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GimbalService extends Service {
	private static final Logger LOG = LoggerFactory.getLogger(GimbalService.class);

	/**
	 * Created once with the service instance, so every bind gets this same LocalBinder and its
	 * getters always reach this service's facade.
	 */
	private final IBinder binder = new LocalBinder();
	/**
	 * Assigned in onCreate and read by onDestroy and by every LocalBinder getter; nothing else
	 * reassigns it.
	 */
	private ServiceFacade facade;

	@Override
	public IBinder onBind(final Intent intent) {
		// The intent is ignored: every client receives the same binder.
		return binder;
	}

	@Override
	public void onCreate() {
		// One try covers super.onCreate, facade creation and the server start, so a failure in any
		// of them is logged, skips the remaining steps and does not propagate to the framework.
		try {
			super.onCreate();
			// The server-mode check below reads its config from this facade, so creation has to
			// come first.
			facade = ServiceFacade.create(this);

			// start the local server when the device config asks for server mode
			final UserContextConfig config = facade.getConfig();
			if(config.isServerMode()) {
				ServerStarter.start(this);
			}
		} catch(final Exception e) {
			LOG.error("FAILED to onCreate()", e);
		}
	}

	@Override
	public void onDestroy() {
		// The facade field is not cleared here, so binder getters called after this point still
		// return components from the shut-down facade.
		facade.shutdown();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Returns the base class result unchanged; the intent is not inspected.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Binder returned by onBind; clients cast the received IBinder to this class, which works only
	 * when the binding is made within the same process.
	 */
	public final class LocalBinder extends Binder implements UserContextServices {
		/**
		 * Captures the enclosing service at construction; every getter goes through it to the
		 * facade.
		 */
		private GimbalService service;

		public LocalBinder() {
			service = GimbalService.this;
		}

		/**
		 * Each getter delegates straight to the facade with no caching or null check, so results
		 * reflect the facade at call time.
		 */
		@Override
        public final UserSync getUserService() {
	        return service.facade.getUserService();
        }

		@Override
        public final SessionService getSessionService() {
	        return service.facade.getSessionService();
        }

		@Override
        public final ActivityService getActivityService() {
	        return service.facade.getActivityService();
        }

		@Override
        public final UserContextConfig getConfig() {
	        return service.facade.getConfig();
        }

		@Override
        public final ProfilingStore getProfilingStore() {
	        return service.facade.getProfilingStore();
        }

		@Override
        public final PlaceService getPlaceService() {
	        return service.facade.getPlaceService();
        }

		@Override
        public final CampaignService getCampaignService() {
	        return service.facade.getCampaignService();
        }

		@Override
        public final UserApplicationService getUserApplicationProcessor() {
	        return service.facade.getUserApplicationProcessor();
        }

		@Override
        public final AnalyticsService getAnalyticsService() {
	        return service.facade.getAnalyticsService();
        }

		@Override
        public final EventContentService getContentService() {
	        return service.facade.getContentService();
        }

		@Override
        public final ContentRefresher getContentRefresher() {
	        return service.facade.getContentRefresher();
        }

		@Override
        public final LocationTracker getLocationTracker() {
	        return service.facade.getLocationTracker();
        }

		@Override
        public final LocationService getLocationService() {
	        return service.facade.getLocationService();
        }

		@Override
        public final AirplaneModeAware getMonitoringStateSource() {
	        return service.facade.getMonitoringStateSource();
        }

		@Override
        public final LocationRunGate getLocationRunGate() {
	        return service.facade.getLocationRunGate();
        }

		@Override
        public final ProfileService getProfileService() {
	        return service.facade.getProfileService();
        }

		@Override
        public final ProfilePermissionSource getProfilePermissions() {
	        return service.facade.getProfilePermissions();
        }

		@Override
        public final PredictionService getPredictionService() {
	        return service.facade.getPredictionService();
        }

		@Override
        public final ModelService getModelService() {
	        return service.facade.getModelService();
        }

		@Override
        public final PluginManager getPluginManager() {
	        return service.facade.getPluginManager();
        }

		@Override
        public final ConsumptionPreferences getConsumptionPreferences() {
	        return service.facade.getConsumptionPreferences();
        }

		@Override
        public final PpoiRefresher getPpoiRefresher() {
	        return service.facade.getPpoiRefresher();
        }

		@Override
        public final SyncService getSyncService() {
	        return service.facade.getSyncService();
        }
		
		@Override
		public final CacheStore getCacheService() {
			return service.facade.getCacheService();
		}
	}
}
