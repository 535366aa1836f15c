/*
 * Wires the user-context services in one constructor, in dependency order: config and JSON, the
 * REST stack, the user and applications, analytics, content and time triggers, places, the
 * location chain, profile and plugin services, rules, and last the user listeners and receivers.
 * The mode is read once and picks online or offline implementations at each fork. Several objects
 * fill more than one role: fixStore is the location tracker, the monitoring state source and most
 * of FixMonitor's inputs, and placeEventLog is both an event source and the campaign service.
 * create() runs startServer after wiring; shutdown undoes the registrations and starts.
 */
package com.zalsavo.faar.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorrizo.usercontext.analytics.AnalyticsEventSender;
import com.dorrizo.usercontext.analytics.AnalyticsService;
import com.dorrizo.usercontext.analytics.UserContextServices;
import com.dorrizo.usercontext.analytics.model.ModelService;
import com.dorrizo.usercontext.content.conversion.UserContext;
import com.dorrizo.usercontext.context.android.manager.api.ContextManager;
import com.dorrizo.usercontext.engine.server.PredictionService;
import com.dorrizo.usercontext.internal.place.PlaceFilter;
import com.dorrizo.usercontext.internal.store.UserContextSettings;
import com.dorrizo.usercontext.store.ContextStore;
import com.fenrirel.context.applicationhistory.AppWatcher;
import com.fenrirel.context.browsehistory.URLWatcher;
import com.fenrirel.context.phonehistory.PhoneWatcher;
import com.fenrirel.locations.RecurringLocationWatcher;
import com.fenrirel.profileengine.ProfileEngine;
import com.fenrirel.services.LocationService;
import com.fenrirel.services.ProfileService;
import com.zalsavo.faar.jobs.impl.JobManager;
import com.zalsavo.faar.json.ProtocolMapperFactory;
import com.zalsavo.faar.plugins.PluginManager;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.Place;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.activity.ActivityListenerRegistry;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.common.JsonService;
import com.zalsavo.faar.service.common.LocationPrefs;
import com.zalsavo.faar.service.common.UserContextConfig;
import com.zalsavo.faar.service.content.AlarmScheduler;
import com.zalsavo.faar.service.content.ContentCache;
import com.zalsavo.faar.service.content.ContentRefresher;
import com.zalsavo.faar.service.content.ContentRefresherImpl;
import com.zalsavo.faar.service.content.ContentService;
import com.zalsavo.faar.service.content.EventContentService;
import com.zalsavo.faar.service.content.GetInstantPushReceiver;
import com.zalsavo.faar.service.content.GetTimeTriggerContentReceiver;
import com.zalsavo.faar.service.content.TimeEventDispatcher;
import com.zalsavo.faar.service.content.TimeTriggerCache;
import com.zalsavo.faar.service.content.TimeTriggerLoader;
import com.zalsavo.faar.service.content.TimeTriggerScheduler;
import com.zalsavo.faar.service.location.AirplaneModeAware;
import com.zalsavo.faar.service.location.AirplaneModeReceiver;
import com.zalsavo.faar.service.location.LocationFix;
import com.zalsavo.faar.service.location.LocationFixListener;
import com.zalsavo.faar.service.location.LocationTracker;
import com.zalsavo.faar.service.location.LocationUpdates;
import com.zalsavo.faar.service.location.PlaceCache;
import com.zalsavo.faar.service.location.chain.ChainRunner;
import com.zalsavo.faar.service.location.chain.FixConfig;
import com.zalsavo.faar.service.location.chain.FixMonitor;
import com.zalsavo.faar.service.location.chain.FixTimer;
import com.zalsavo.faar.service.location.chain.PlaceEventCoordinator;
import com.zalsavo.faar.service.location.chain.PlaceEventPublisher;
import com.zalsavo.faar.service.location.chain.PlaceTrigger;
import com.zalsavo.faar.service.location.chain.ProximityChecker;
import com.zalsavo.faar.service.location.chain.SensorFixStrategy;
import com.zalsavo.faar.service.location.geofence.CircleChecker;
import com.zalsavo.faar.service.location.geofence.DistanceCalculator;
import com.zalsavo.faar.service.location.geofence.GeoFenceChecker;
import com.zalsavo.faar.service.location.geofence.PolygonMath;
import com.zalsavo.faar.service.location.power.LocationRunController;
import com.zalsavo.faar.service.location.power.LocationRunGate;
import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;
import com.zalsavo.faar.service.location.provider.LocationProvider;
import com.zalsavo.faar.service.location.sensors.impl.FixStore;
import com.zalsavo.faar.service.place.OrganizationPlaceService;
import com.zalsavo.faar.service.place.PlaceService;
import com.zalsavo.faar.service.place.PlaceServiceImpl;
import com.zalsavo.faar.service.place.campaign.PlaceEventLog;
import com.zalsavo.faar.service.place.campaign.PlaceStateSyncer;
import com.zalsavo.faar.service.place.campaign.api.CampaignService;
import com.zalsavo.faar.service.place.campaign.api.SyncService;
import com.zalsavo.faar.service.ppoi.PpoiRefresher;
import com.zalsavo.faar.service.ppoi.PpoiUploader;
import com.zalsavo.faar.service.privacy.ProfilePermissionSource;
import com.zalsavo.faar.service.privacy.ProfilePermissions;
import com.zalsavo.faar.service.privateplace.PrivatePlaceStore;
import com.zalsavo.faar.service.profiling.PlaceVisitProfiles;
import com.zalsavo.faar.service.profiling.ProfilingStore;
import com.zalsavo.faar.service.rest.GzipUploader;
import com.zalsavo.faar.service.rest.RestConfig;
import com.zalsavo.faar.service.rest.TimedRestClient;
import com.zalsavo.faar.service.rest.http.AuthConfig;
import com.zalsavo.faar.service.rest.http.AuthenticatedHttpClient;
import com.zalsavo.faar.service.rest.http.HttpClient;
import com.zalsavo.faar.service.rest.http.RequestFactory;
import com.zalsavo.faar.service.rest.http.RestTemplateProvider;
import com.zalsavo.faar.service.rules.NoOpRulesUpdate;
import com.zalsavo.faar.service.rules.RulesDownloader;
import com.zalsavo.faar.service.rules.RulesUpdate;
import com.zalsavo.faar.service.rules.RulesUpdater;
import com.zalsavo.faar.service.session.PlaceEventSession;
import com.zalsavo.faar.service.session.SessionService;
import com.zalsavo.faar.service.session.activity.ActivityService;
import com.zalsavo.faar.service.session.activity.ActivityServiceImpl;
import com.zalsavo.faar.service.transport.LogFileTransport;
import com.zalsavo.faar.service.user.OfflineUserSync;
import com.zalsavo.faar.service.user.TimeZoneChangeBroadcastReceiver;
import com.zalsavo.faar.service.user.TimeZoneUserSync;
import com.zalsavo.faar.service.user.UserRequestThrottle;
import com.zalsavo.faar.service.user.UserSync;
import com.zalsavo.faar.service.user.application.UserApplicationService;
import com.zalsavo.faar.service.user.application.UserApplicationServiceImpl;
import com.zalsavo.faar.service.user.application.UserApplicationStore;
import com.zalsavo.faar.service.user.data.CredentialsSource;
import com.zalsavo.faar.service.user.data.DeviceCredentials;
import com.zalsavo.faar.service.user.data.UserStore;
import com.zalsavo.gojira.denali.DenaliServiceWrapper;
import com.zalsavo.gojira.location.RecurringLocationWatcherImpl;
import com.zalsavo.gojira.rulesengine.RuleEngineConfig;
import com.zalsavo.gojira.rulesengine.RulesSharedPrefrencesWrapper;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds and holds the services of the user-context service. In server mode the services talk to
 * the REST service at the configured base URL; in client mode the user, place and content refresh
 * services are the offline ones. Creating the facade registers the receivers that take
 * constructor arguments, starts the job manager and the location updates, and (in server mode,
 * unless communications are disabled) updates the rules and loads the user and the user's
 * applications when none is stored yet.
 */
public final class ServiceFacade implements UserContextServices {
    private static final Logger LOG = LoggerFactory.getLogger(ServiceFacade.class);

    private final Context context;
    private final UserContextConfig config;
    /**
     * Built from the context and later given to the profiling store, and returned as the cache
     * service.
     */
    private final CacheStore cacheStore;
    private final AuthenticatedHttpClient authenticatedClient;
    /**
     * Built from the config's base URL; every service URL below is derived from it.
     */
    private final ConfigStore urls;
    /**
     * Timed wrapper over the plain REST service; most services take this one, while the online
     * user sync and the PPOI uploader take restService directly.
     */
    private final RequestFactory timedRest;
    private final UserStore userStore;
    private final UserSync userSync;
    private final UserApplicationStore applicationStore;
    private final UserApplicationServiceImpl userApplicationService;
    private final AnalyticsEventSender analytics;
    private final ContentService contentService;
    private final ContentRefresher contentRefresher;
    private final TimeEventDispatcher timeEvents;
    private final GetTimeTriggerContentReceiver timeTriggerReceiver;
    private final GetInstantPushReceiver pushReceiver;
    private final TimeZoneChangeBroadcastReceiver timeZoneReceiver;
    private final PlaceService placeService;
    private final PrivatePlaceStore privatePlaces;
    private final PlaceEventLog placeEventLog;
    private final PlaceStateSyncer placeStateSyncer;
    private final PpoiRefresher ppoiRefresher;
    private final ProfilingStore profilingStore;
    private final ProfilePermissionSource profilePermissions;
    private final FixStore fixStore;
    private final LocationFixListener analyticsFixListener;
    private final FixMonitor fixMonitor;
    private final PlaceEventCoordinator placeEventCoordinator;
    private final PlaceTrigger placeTrigger;
    private final LocationUpdates locationUpdates;
    private final AirplaneModeReceiver airplaneModeReceiver;
    private final ConsumptionPreferences consumptionPreferences;
    private final ActivityListenerRegistry activityListeners;
    private final ActivityService activityService;
    private final LocationRunController locationRunController;
    private final LocationService locationService;
    private final ProfileService profileService;
    private final PlaceEventSession sessionService;
    private final PluginManager pluginManager;
    private final RulesUpdate rulesUpdate;
    private final JobManager jobManager;

    /**
     * Private so that callers go through create(), which adds startServer after construction.
     */
    private ServiceFacade(final Context context) {
        this.context = context;
        final Defaults defaults = new Defaults();
        config = new UserContextConfig(context);
        // Read once; each later choice between server and offline implementations uses this value,
        // while startServer reads the config again.
        final boolean serverMode = config.isServerMode();
        // One mapper shared by the user store, the alarm scheduler and the time-trigger receiver,
        // so all of them read and write the same JSON shape.
        final JsonService json = new JsonService(ProtocolMapperFactory.create());
        urls = new ConfigStore(config);
        cacheStore = new CacheStore(context);

        // REST stack: Basic auth for the service's host, JSON bodies, three tries for GET and POST
        final CredentialsSource credentials = new DeviceCredentials(context, config);
        // With no parts getUrl returns the base URL alone; only its host part goes to the
        // authenticated client, so the credentials are bound to that host.
        authenticatedClient = new AuthenticatedHttpClient(URI.create(urls.getUrl()).getHost(), credentials);
        final RequestFactory restService =
                new RestTemplateProvider(authenticatedClient.getClient(), new AuthConfig()).getService();
        // Every service that takes timedRest shares this single instance.
        timedRest = new TimedRestClient(restService);

        // user and applications
        userStore = new UserStore(context, json);
        final ContextStore contextStore = new ContextStore(context);
        if (serverMode) {
            // The online sync gets its own request throttle, built on the same ContextStore and
            // defaults it uses itself.
            userSync = new TimeZoneUserSync(restService, userStore, urls, credentials, contextStore, defaults,
                    new UserRequestThrottle(contextStore, defaults));
        } else {
            // The offline sync works from the local store and the device credentials, with no REST
            // client.
            userSync = new OfflineUserSync(userStore, credentials);
        }
        applicationStore = new UserApplicationStore(context);
        // Fetches UserApplication arrays through an HttpClient over timedRest; the same instance
        // later goes to analytics, content, the trigger loader, the place filter and the plugin
        // manager, so all see one set of applications.
        userApplicationService = new UserApplicationServiceImpl(applicationStore, urls, contextStore,
                new UserContextSettings(context), new HttpClient<UserApplication[]>(timedRest));
        final LocationPrefs locationPrefs = new LocationPrefs(context, false);
        // One permission source shared by content, time triggers and profiling, and returned by
        // getProfilePermissions.
        profilePermissions = new ProfilePermissions(locationPrefs);

        // analytics: events are kept in a log file, uploaded by the client logs job
        analytics = new AnalyticsEventSender(userSync, defaults,
                new LogFileTransport(context, new GzipUploader(authenticatedClient.getClient(), new RestConfig())),
                urls, config.getAppKey());
        // Set after construction, since the sender is built before this call and then handed to
        // the content service below.
        analytics.setUserApplicationProcessor(userApplicationService);

        // content service and the time-trigger pipeline
        contentService = new ContentService(profilePermissions, new ContentCache(context), timedRest, urls,
                new ContextManager(), new UserContext(), config, analytics, userApplicationService);
        // One cache shared by the scheduler and the loader, so loaded triggers and scheduled
        // alarms refer to the same entries.
        final TimeTriggerCache timeTriggerCache = new TimeTriggerCache();
        final TimeTriggerScheduler triggerScheduler =
                new TimeTriggerScheduler(new AlarmScheduler(context, json), timeTriggerCache, defaults);
        if (serverMode) {
            // Only in server mode does the refresher fetch triggers, using the applications and
            // permissions, and hand them to the scheduler; offline it is ContentRefresherImpl.
            contentRefresher = new TimeTriggerLoader(userApplicationService, profilePermissions, urls, timedRest,
                    defaults, timeTriggerCache, triggerScheduler);
        } else {
            contentRefresher = new ContentRefresherImpl();
        }
        timeEvents = new TimeEventDispatcher();
        // Time events reach the content service only through this listener; the receiver below
        // feeds the dispatcher.
        timeEvents.addEventListener(contentService.getTimeListener());
        timeTriggerReceiver = new GetTimeTriggerContentReceiver(context, timeEvents, json);
        // Push messages go straight to the content service, with no dispatcher in between.
        pushReceiver = new GetInstantPushReceiver(context, contentService);

        // places: AT and LEFT events at organization places are recorded, fetch their content and
        // trigger the place state sync
        placeService = serverMode ? new OrganizationPlaceService(context, urls, timedRest) : new PlaceServiceImpl();
        // Built on timedRest and the URLs; shared by the coordinator, the sensor strategy's
        // coordinator, the publisher and the PPOI uploader.
        privatePlaces = new PrivatePlaceStore(context, timedRest, urls);
        placeEventLog = new PlaceEventLog(context);
        // Two listeners are added to the log: the content service's place listener and the state
        // syncer.
        placeEventLog.addEventListener(contentService.getPlaceListener());
        placeStateSyncer = new PlaceStateSyncer(timedRest, urls);
        placeEventLog.addEventListener(placeStateSyncer);
        ppoiRefresher = new PpoiUploader(restService, urls, privatePlaces);
        // Profiles read visits from the same event log that the publisher below is given.
        profilingStore = new PlaceVisitProfiles(placeEventLog, cacheStore, profilePermissions);

        // location chain and the location gate
        fixStore = new FixStore(context);
        // First of three fix listeners on the store: this provider, the analytics listener and
        // fixMonitor.
        fixStore.addFixListener(LocationProvider.getDefault());
        // Forwards each fix unchanged to the analytics sender.
        analyticsFixListener = new LocationFixListener() {
            @Override
            public void notifyFix(LocationFix fix) {
                analytics.notifyFix(fix);
            }
        };
        fixStore.addFixListener(analyticsFixListener);
        consumptionPreferences = new ConsumptionPreferences(config, context);
        locationUpdates = new LocationUpdates(context, fixStore, consumptionPreferences);
        // Acts on the location updates, and is also handed to the run controller below.
        airplaneModeReceiver = new AirplaneModeReceiver(context, locationUpdates);
        activityListeners = new ActivityListenerRegistry();
        activityService = new ActivityServiceImpl(activityListeners);
        // Gets preferences, airplane mode, places, activity listeners and config, all built above,
        // so it must come after them.
        locationRunController = new LocationRunController(locationPrefs, airplaneModeReceiver, placeService,
                activityListeners, config);
        final DistanceCalculator distance = new DistanceCalculator();
        // Circle and polygon checks share one distance calculator with fixMonitor.
        final GeoFenceChecker geoFenceChecker =
                new GeoFenceChecker(new CircleChecker(distance), new PolygonMath(distance));
        // organization places raise AT events only for a user subscribed to the organization
        final PlaceFilter placeFilter = new PlaceFilter() {
            @Override
            public boolean accepts(Place place) {
                // Non-organization places always pass, and null passes too since null instanceof
                // is false; an OrganizationPlace passes only when isSubscribed() is true at the
                // moment of the check.
                return !(place instanceof OrganizationPlace) || userApplicationService.isSubscribed();
            }
        };
        placeEventCoordinator = new PlaceEventCoordinator(
                new ProximityChecker(geoFenceChecker, new FixConfig(config, context)), fixStore, new PlaceCache(),
                defaults, geoFenceChecker, privatePlaces, placeService, placeFilter);
        placeTrigger = new PlaceTrigger(placeEventCoordinator);
        // The trigger and the sensor strategy below both act through the same locationUpdates
        // instance.
        placeTrigger.setStrategy(locationUpdates);
        // fixStore fills five of the six arguments; only the distance calculator and defaults are
        // separate.
        fixMonitor = new FixMonitor(fixStore, fixStore, fixStore, distance, fixStore, defaults);
        fixStore.addFixListener(fixMonitor);
        final SensorFixStrategy sensorFixStrategy = new SensorFixStrategy(fixStore, placeEventCoordinator);
        sensorFixStrategy.setTarget(locationUpdates);
        // The list holds fixMonitor, sensorFixStrategy, placeTrigger and placeEventCoordinator in
        // that order; the coordinator is also passed on its own, and consumptionPreferences fills
        // two parameters.
        final ChainRunner chain = new ChainRunner(
                Arrays.asList(fixMonitor, sensorFixStrategy, placeTrigger, placeEventCoordinator),
                placeEventCoordinator, new FixTimer(defaults), consumptionPreferences, consumptionPreferences);
        sessionService = new PlaceEventSession();
        // Must follow the building of the chain, the publisher's stores, the run controller and
        // the session, as all four are handed over here together.
        locationUpdates.setChain(chain, new PlaceEventPublisher(privatePlaces, placeEventLog), locationRunController,
                sessionService);
        // Both the coordinator and the trigger listen to the place service, so changes in the
        // place list reach the location chain.
        placeService.addListener(placeEventCoordinator);
        placeService.addListener(placeTrigger);

        // recurring locations come from the on-device engine's points of interest
        final RecurringLocationWatcher recurringLocations =
                new RecurringLocationWatcherImpl(new DenaliServiceWrapper(context));
        // Returns the same watcher on every call, built once above.
        locationService = new LocationService() {
            @Override
            public RecurringLocationWatcher getRecurringLocationWatcher() {
                return recurringLocations;
            }
        };
        // the profile watchers and engine have no members yet: one of each for the service's life
        final AppWatcher appWatcher = new AppWatcher() { };
        final PhoneWatcher phoneWatcher = new PhoneWatcher() { };
        final ProfileEngine profileEngine = new ProfileEngine() { };
        final URLWatcher urlWatcher = new URLWatcher() { };
        // Each getter returns the single instance created above, never a new one.
        profileService = new ProfileService() {
            @Override
            public AppWatcher getAppWatcher() {
                return appWatcher;
            }

            @Override
            public PhoneWatcher getPhoneWatcher() {
                return phoneWatcher;
            }

            @Override
            public ProfileEngine getProfileEngine() {
                return profileEngine;
            }

            @Override
            public URLWatcher getURLWatcher() {
                return urlWatcher;
            }
        };
        pluginManager = new PluginManager(context, config, userApplicationService);
        // The same condition as startServer's early return, so the real updater exists exactly
        // when startServer runs it.
        if (serverMode && !config.isCommunicationsDisabled()) {
            rulesUpdate = new RulesUpdater(context, new RuleEngineConfig(context),
                    new RulesDownloader(authenticatedClient.getClient()), urls,
                    new RulesSharedPrefrencesWrapper(context));
        } else {
            rulesUpdate = new NoOpRulesUpdate();
        }

        // a deleted user's data goes away everywhere
        jobManager = new JobManager(context, this);
        // Five user listeners in all: the job manager, the application service, the content
        // service, the coordinator and the event log.
        userSync.addUserListener(jobManager);
        userSync.addUserListener(userApplicationService);
        userSync.addUserListener(contentService);
        userSync.addUserListener(placeEventCoordinator);
        userSync.addUserListener(placeEventLog);

        // receivers whose constructors take arguments are registered here
        timeZoneReceiver = new TimeZoneChangeBroadcastReceiver(userSync);
        // Registered with the context directly; shutdown unregisters it, and Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered, so
        // shutdown must run at most once.
        context.registerReceiver(timeZoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
        timeTriggerReceiver.register();
        pushReceiver.register();
        jobManager.start();
        // Starts after setChain, so updates begin with the chain already in place.
        locationUpdates.start();
        airplaneModeReceiver.register();
    }

    /**
     * Builds the services for the given (service) context and starts them.
     */
    public static ServiceFacade create(final Context context) {
        // The constructor only wires and registers; startServer then starts the network work, so a
        // facade made without it would never load rules, the user or applications.
        final ServiceFacade facade = new ServiceFacade(context);
        facade.startServer();
        return facade;
    }

    private void startServer() {
        // Client mode or disabled communications: nothing is loaded from the server.
        if (!config.isServerMode() || config.isCommunicationsDisabled()) {
            return;
        }
        // The rules download runs on its own thread named "RulesUpdate", so it does not hold up
        // the user and application loads that follow.
        new Thread(new Runnable() {
            @Override
            public void run() {
                rulesUpdate.update();
            }
        }, "RulesUpdate").start();
        // A stored user is reused; only its absence triggers a load.
        if (userStore.getUser() == null) {
            loadUser();
        }
        // Applications likewise load only when none are known.
        if (!userApplicationService.hasApplication()) {
            loadApplications();
        }
    }

    /**
     * Loads the user the device's credentials stand for and stores it.
     */
    private void loadUser() {
        // GET on the base URL plus "user" through the timed client, decoded as a User.
        new HttpClient<User>(timedRest).get(urls.getToken(), User.class, new ResultCallback<User>() {
            @Override
            public void success(User user) {
                // A response without a user or an id is dropped, so the store stays empty and the
                // next start tries again.
                if (user != null && user.getId() != null) {
                    userStore.saveUser(user);
                }
            }

            @Override
            public void failure(int errorCode, String message) {
                // Only logs the code, e.g. 401 for an HTTP status or 10001 for another failure;
                // nothing retries here.
                LOG.error("Unable to load the user: {} {}", errorCode, message);
            }
        });
    }

    /**
     * Loads the user's applications and stores them. When the first application arrives, the user
     * jobs are attached and the time triggers loaded.
     */
    private void loadApplications() {
        userApplicationService.loadApplications(new ResultCallback<List<UserApplication>>() {
            @Override
            public void success(List<UserApplication> applications) {
                // Read before storing, to detect the change from no applications to some.
                final boolean hadApplication = userApplicationService.hasApplication();
                applicationStore.setApplications(applications);
                // True only on the first arrival; later loads replace the stored list without
                // notifying anyone.
                if (!hadApplication && userApplicationService.hasApplication()) {
                    // The job manager and, if it observes, the content refresher get the first
                    // application of the list.
                    jobManager.notify(applications.get(0));
                    // Checked at runtime, since ContentRefresher itself does not require Observer;
                    // a refresher that is not one gets no notice.
                    if (contentRefresher instanceof Observer) {
                        ((Observer) contentRefresher).notify(applications.get(0));
                    }
                }
            }

            @Override
            public void failure(int errorCode, String message) {
                LOG.error("Unable to load the user's applications: {} {}", errorCode, message);
            }
        });
    }

    /**
     * Stops the jobs, the receivers and the location updates, and closes the HTTP connections.
     */
    public void shutdown() {
        // Jobs stop first and the HTTP connection manager shuts down last, after the receivers and
        // location updates are stopped.
        jobManager.stop();
        context.unregisterReceiver(timeZoneReceiver);
        timeTriggerReceiver.unregister();
        pushReceiver.unregister();
        locationUpdates.stop();
        airplaneModeReceiver.disable();
        // Closes the connections of the client shared by the REST stack, the uploader and the
        // rules downloader; network calls through it fail afterwards.
        authenticatedClient.getClient().getConnectionManager().shutdown();
    }

    @Override
    public UserSync getUserService() {
        return userSync;
    }

    @Override
    public SessionService getSessionService() {
        return sessionService;
    }

    @Override
    public ActivityService getActivityService() {
        return activityService;
    }

    @Override
    public UserContextConfig getConfig() {
        return config;
    }

    @Override
    public ProfilingStore getProfilingStore() {
        return profilingStore;
    }

    @Override
    public PlaceService getPlaceService() {
        return placeService;
    }

    @Override
    public CampaignService getCampaignService() {
        // The place event log serves as the campaign service.
        return placeEventLog;
    }

    @Override
    public UserApplicationService getUserApplicationProcessor() {
        return userApplicationService;
    }

    @Override
    public AnalyticsService getAnalyticsService() {
        return analytics;
    }

    @Override
    public EventContentService getContentService() {
        return contentService;
    }

    @Override
    public ContentRefresher getContentRefresher() {
        return contentRefresher;
    }

    @Override
    public LocationTracker getLocationTracker() {
        // The same fixStore is returned by getMonitoringStateSource.
        return fixStore;
    }

    @Override
    public LocationService getLocationService() {
        return locationService;
    }

    @Override
    public AirplaneModeAware getMonitoringStateSource() {
        return fixStore;
    }

    @Override
    public LocationRunGate getLocationRunGate() {
        return locationRunController;
    }

    @Override
    public ProfileService getProfileService() {
        return profileService;
    }

    @Override
    public ProfilePermissionSource getProfilePermissions() {
        return profilePermissions;
    }

    @Override
    public PredictionService getPredictionService() {
        // Always null, so callers must check before use; getModelService below does the same.
        return null;
    }

    @Override
    public ModelService getModelService() {
        return null;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ConsumptionPreferences getConsumptionPreferences() {
        return consumptionPreferences;
    }

    @Override
    public PpoiRefresher getPpoiRefresher() {
        return ppoiRefresher;
    }

    @Override
    public SyncService getSyncService() {
        // The syncer returned here is the same one listening to the place event log.
        return placeStateSyncer;
    }

    @Override
    public CacheStore getCacheService() {
        return cacheStore;
    }
}
