/*
 * Robolectric tests for the Gojira facade from GojiraImpl.getInstance. A GimbalService is created
 * through ContextServiceHost so that Gojira's connection to the user-context service resolves.
 * startGojira waits until the startup listener is called. The first test loads the organization's
 * places, simulates network location fixes, and checks what the fix and place watchers report
 * before and after shutdown. The other tests check that the profile getters return the same object
 * on every call, and that an instance made for a short-lived context lets that context be garbage
 * collected.
 */
package com.fenrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;

import com.dorrizo.usercontext.ContextServiceHost;
import com.dorrizo.usercontext.analytics.UserContextServices;
import com.fenrirel.context.fixes.Fix;
import com.fenrirel.context.fixes.FixListener;
import com.fenrirel.context.places.PlaceListener;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.PlaceEventType;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.location.PlaceEvent;
import com.zalsavo.faar.service.user.application.UserApplicationStore;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Gojira facade connects to the user-context service; its watchers report fixes and place events, and it hands out
 * the profile watchers and engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class GojiraImplTest {
    private ContextServiceHost host;
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        host = new ContextServiceHost();
        locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider enabled, the fixes simulated in locate reach the location
        // listeners.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Gets Gojira for the app and waits until its startup listener is handed this very instance. */
    private Gojira startGojira() throws InterruptedException {
        // getInstance returns one instance per application; the startup listener is added after it
        // is obtained.
        final Gojira gojira = GojiraImpl.getInstance(host.app);
        final AtomicReference<Gojira> started = new AtomicReference<Gojira>();
        gojira.addStartupListener(new GojiraStartupListener() {
            @Override
            public void startupComplete(Gojira startedGojira) {
                started.set(startedGojira);
            }
        });
        ContextServiceHost.await("the startup", () -> started.get() != null);
        // The listener is handed the very instance getInstance returned.
        assertSame(gojira, started.get());
        return gojira;
    }

    private void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix to the listeners that are registered for the network provider.
        shadowOf(locations).simulateLocation(fix);
    }

    @Test
    public void connectsAndItsFixAndPlaceWatchersReport() throws Exception {
        // a user subscribed to the organization whose places the service knows
        UserApplication application = new UserApplication();
        application.setApplicationId(1L);
        application.setOrganizationId(100L);
        application.setValid(true);
        // Subscription permission lets this user receive the organization's places.
        application.setSubscriptionPermission(true);
        new UserApplicationStore(host.app).setApplications(Collections.singletonList(application));
        UserContextServices services = (UserContextServices) host.create(host.intent).onBind(host.intent);
        final AtomicBoolean placesFetched = new AtomicBoolean();
        // The places are fetched from the stub server before Gojira starts, so the service knows
        // them when fixes arrive.
        services.getPlaceService().fetchPlaces(new ResultCallback<List<OrganizationPlace>>() {
            @Override
            public void success(List<OrganizationPlace> places) {
                placesFetched.set(true);
            }

            @Override
            public void failure(int errorCode, String message) {
            }
        });
        ContextServiceHost.await("the places", placesFetched::get);

        final Gojira gojira = startGojira();
        // A second call for the same app returns the same instance.
        assertSame(gojira, GojiraImpl.getInstance(host.app));
        assertNotNull(gojira.getLocationMonitoringStatus());
        assertNotNull(gojira.getRecurringLocationWatcher());

        // The watchers may call back from another thread while the test reads, so the lists are
        // copy-on-write.
        final List<Fix> fixes = new CopyOnWriteArrayList<Fix>();
        FixListener fixListener = new FixListener() {
            @Override
            public void fixAquired(Fix fix) {
                fixes.add(fix);
            }
        };
        final List<PlaceEvent> placeEvents = new CopyOnWriteArrayList<PlaceEvent>();
        PlaceListener placeListener = new PlaceListener() {
            @Override
            public void placeEvent(PlaceEvent event) {
                placeEvents.add(event);
            }
        };
        gojira.getFixWatcher().addFixListener(fixListener);
        gojira.getPlaceWatcher().addPlaceListener(placeListener);

        // 50 m from the station square (a 150 m circle)
        locate(35.6808, 139.7671);
        // The place event follows the fix, so once it has arrived the fix is already recorded.
        ContextServiceHost.await("the place event", () -> !placeEvents.isEmpty());
        assertEquals(1, fixes.size());
        assertEquals(35.6808, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(139.7671, fixes.get(0).getLongitude(), 1e-9);
        assertEquals(LocationManager.NETWORK_PROVIDER, fixes.get(0).getProvider());
        assertEquals(PlaceEventType.AT, placeEvents.get(0).getType());
        // The place inside the 150 m circle has id 7, and the event type is AT.
        assertEquals(Long.valueOf(7), ((OrganizationPlace) placeEvents.get(0).getPlace()).getId());

        // after a shutdown the watchers report nothing more
        gojira.shutdown();
        // A second fix, some kilometres away, sent after shutdown.
        locate(35.70, 139.80);
        // The condition is already true, so this only runs the main looper once to deliver
        // anything pending.
        ContextServiceHost.await("the second fix", () -> true);
        assertEquals(1, fixes.size());
        // Both counts are still 1, so neither watcher reported after shutdown.
        assertEquals(1, placeEvents.size());
        gojira.getFixWatcher().removeFixListener(fixListener);
        gojira.getPlaceWatcher().removePlaceListener(placeListener);
    }

    @Test
    public void itsProfileGettersHandOutTheServicesOwnWatchersAndEngine() throws Exception {
        // Only the service is created; the getters below then work without a fetch or a location.
        host.create(host.intent);
        final Gojira gojira = startGojira();
        assertNotNull(gojira.getAppWatcher());
        // Each getter returns the same object on every call.
        assertSame(gojira.getAppWatcher(), gojira.getAppWatcher());
        assertNotNull(gojira.getPhoneWatcher());
        assertSame(gojira.getPhoneWatcher(), gojira.getPhoneWatcher());
        assertNotNull(gojira.getURLWatcher());
        assertSame(gojira.getURLWatcher(), gojira.getURLWatcher());
        assertNotNull(gojira.getProfileEngine());
        assertSame(gojira.getProfileEngine(), gojira.getProfileEngine());
        gojira.shutdown();
    }

    @Test
    public void anInstanceForAShorterLivedContextDoesNotKeepThatContext() throws Exception {
        // A wrapper of the application stands in for a context that lives shorter than the app.
        Context screen = new ContextWrapper(host.app);
        WeakReference<Context> released = new WeakReference<Context>(screen);
        assertNotNull(GojiraImpl.getInstance(screen));
        // Drops the test's last strong reference, so only the weak reference remains.
        screen = null;
        // Runs garbage collection up to 100 times, 10 ms apart, until the wrapper is collected.
        for (int i = 0; i < 100 && released.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        // The wrapper was collected, so the instance made for it holds no strong reference to it.
        assertNull(released.get());
    }
}
