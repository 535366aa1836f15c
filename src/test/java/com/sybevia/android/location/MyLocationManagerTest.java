/*
 * Checks MyLocationManager's callback order against Robolectric's ShadowLocationManager. Tests set
 * enabled providers and last-known locations on the shadow, start the manager, and simulate new
 * locations. Idling the main looper delivers the queued updates to the callback. A Recorder names
 * each callback in a list and keeps every Location handed over, so a test asserts the full order
 * at once. Location permissions are granted in setUp before the manager is built.
 */
package com.sybevia.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** The screen's location: the last known fix, then new fixes until stopped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyLocationManagerTest {

    /** Records the calls, answering onLastKnownLocationSuccess as told. */
    static class Recorder implements MyLocationManager.Callback {
        /**
         * Locations from onLastKnownLocationSuccess and onMyLocationSuccess go into one list in
         * arrival order. In the first test, index 0 is the last-known location and index 1 is the
         * first new one.
         */
        final List<String> calls = new ArrayList<String>();
        final List<Location> fixes = new ArrayList<Location>();
        /**
         * Returned from onLastKnownLocationSuccess. Setting it true in
         * lastKnownFixThatWillDoAsksForNoUpdates leads to no "start" and no registered update
         * listener.
         */
        boolean lastKnownWillDo;

        @Override
        public void onLocationProviderNotFound() {
            calls.add("notFound");
        }

        @Override
        public boolean onLastKnownLocationSuccess(Location location) {
            calls.add("lastKnown");
            fixes.add(location);
            return lastKnownWillDo;
        }

        @Override
        public void onStartLocationUpdates() {
            calls.add("start");
        }

        @Override
        public void onStopLocationUpdates() {
            calls.add("stop");
        }

        @Override
        public void onMyLocationSuccess(Location location) {
            calls.add("fix");
            fixes.add(location);
        }

        @Override
        public void onMyLocationFailure() {
            calls.add("failure");
        }
    }

    private Context context;
    private ShadowLocationManager shadowLocationManager;
    private MyLocationManager manager;
    private Recorder recorder;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        context = application;
        // Both fine and coarse location permissions are granted on the shadow application before
        // the manager is created.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowLocationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        manager = new MyLocationManager(context);
        recorder = new Recorder();
        manager.setCallback(recorder);
        // 5 * 60 * 1000 = 300000 ms, five minutes.
        manager.setMinTime(5 * 60 * 1000);
    }

    /**
     * Longitude is fixed at 139.0. Latitude tells locations apart in assertions, and time gives
     * their age in milliseconds.
     */
    private static Location location(String provider, double latitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(139.0);
        location.setTime(time);
        return location;
    }

    @Test
    public void reportsTheLastKnownThenANewFixUntilStopped() {
        shadowLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowLocationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location older = location(LocationManager.GPS_PROVIDER, 35.0, 1000);
        Location newer = location(LocationManager.NETWORK_PROVIDER, 36.0, 2000);
        // GPS reports time 1000 and network reports 2000. The assertSame on newer shows the
        // manager hands over the newest last-known location across providers, not the first
        // provider's.
        shadowLocationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, older);
        shadowLocationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, newer);

        manager.startMyLocation();
        Location fix = location(LocationManager.GPS_PROVIDER, 37.0, 3000);
        shadowLocationManager.simulateLocation(fix);
        // Idling runs the main looper, so the simulated location reaches the callback before
        // stopMyLocation.
        shadowOf(Looper.getMainLooper()).idle();
        manager.stopMyLocation();
        // A location sent after stopping, with latitude 38, must not be recorded: the list has to
        // end with "stop".
        shadowLocationManager.simulateLocation(location(LocationManager.GPS_PROVIDER, 38.0, 4000));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("lastKnown", "start", "fix", "stop"), recorder.calls);
        assertSame(newer, recorder.fixes.get(0));
        // A delta of 0 requires the exact latitude 37.0 of the simulated location.
        assertEquals(37.0, recorder.fixes.get(1).getLatitude(), 0);
    }

    @Test
    public void lastKnownFixThatWillDoAsksForNoUpdates() {
        shadowLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowLocationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER,
                location(LocationManager.GPS_PROVIDER, 35.0, 1000));
        recorder.lastKnownWillDo = true;

        manager.startMyLocation();
        manager.stopMyLocation();

        assertEquals(List.of("lastKnown"), recorder.calls);
        // No listener is left registered on the shadow, so no updates were requested.
        assertEquals(0, shadowLocationManager.getLocationUpdateListeners().size());
    }

    @Test
    public void noEnabledProviderIsReported() {
        shadowLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowLocationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        manager.startMyLocation();

        // With both providers off, only "notFound" is reported and no updates start.
        assertEquals(List.of("notFound"), recorder.calls);
    }

    @Test
    public void lastProviderSwitchedOffEndsTheUpdatesAsAFailure() {
        shadowLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowLocationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        manager.startMyLocation();

        // Turning off the only enabled provider, then idling to deliver the change, ends the
        // updates with "stop" followed by "failure".
        shadowLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("start", "stop", "failure"), recorder.calls);
    }
}
