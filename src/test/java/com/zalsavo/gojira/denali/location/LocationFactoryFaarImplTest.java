/*
 * Checks that the context engine started by the user-context service installs a location factory
 * whose managers report fixes taken from the service's tracker. The host is created with network
 * fixes enabled, and the test waits on a latch run on the engine's thread, so the engine is
 * running before the factory is read. A listener registered through a manager from that factory
 * must then receive a simulated platform fix with its coordinates and time unchanged. Its provider
 * must be renamed, which shows the fix came through the service rather than straight from the
 * platform.
 */
package com.zalsavo.gojira.denali.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.dorrizo.usercontext.ContextServiceHost;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.qualcomm.denali.contextEngineService.dataAbstraction.Location;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationFactory;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationListener;
import com.zalsavo.gojira.denali.DenaliServiceWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Denali's location managers take their fixes from the user-context service's location tracker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class LocationFactoryFaarImplTest {
    private ContextServiceHost host;

    @Before
    public void setUp() throws Exception {
        // A fresh service host for each test; stopping it in tearDown shuts down the service it
        // started.
        host = new ContextServiceHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void denaliLocationManagersReportTheServicesFixes() throws Exception {
        LocationManager platform = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the service is created, so the tracker can
        // receive the fix simulated below.
        shadowOf(platform).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // the service starts Denali, whose configuration installs this factory
        host.create(host.intent);
        DenaliContextEngineService denali = new DenaliServiceWrapper(host.app).getDenaliService();
        // A no-op posted to the engine's thread counts the latch down once that thread runs it;
        // ten seconds is the limit before the test fails.
        final CountDownLatch ready = new CountDownLatch(1);
        denali.runOnDenaliThread(new Runnable() {
            @Override
            public void run() {
                ready.countDown();
            }
        });
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        LocationFactory factory = LocationFactory.theLocationFactory();
        // The global factory must be this package's implementation, not the engine's default.
        assertTrue(factory instanceof LocationFactoryFaarImpl);

        // CopyOnWriteArrayList lets the test thread poll for fixes that the listener adds from
        // another thread.
        final List<Location> received = new CopyOnWriteArrayList<Location>();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                received.add(location);
            }
        };
        com.qualcomm.denali.contextEngineService.dataAbstraction.LocationManager manager =
                factory.createLocationManager();
        manager.requestUpdates(listener, 1000);
        ContextServiceHost.await("the binding", () -> true);

        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(35.6586);
        fix.setLongitude(139.7454);
        fix.setAccuracy(20f);
        // A fixed time lets the test check that the fix time is passed on unchanged.
        fix.setTime(1700000000000L);
        shadowOf(platform).simulateLocation(fix);
        ContextServiceHost.await("the fix", () -> !received.isEmpty());
        Location location = received.get(0);
        // The provider name differs from the platform's network provider, showing the fix was
        // relayed by the service's tracker.
        assertEquals("network-faar", location.getProvider());
        assertEquals(35.6586, location.getLatitude(), 1e-9);
        assertEquals(139.7454, location.getLongitude(), 1e-9);
        assertEquals(1700000000000L, location.getTime());
        // Unregisters the listener so no further fixes reach it after the test.
        manager.removeUpdates(listener);
    }
}
