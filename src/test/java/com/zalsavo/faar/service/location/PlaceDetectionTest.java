package com.zalsavo.faar.service.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.zalsavo.faar.FaarTestSupport;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.ServiceFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Location fixes become AT and LEFT events at the organization's places: arriving within the
 * fence, and leaving only beyond a margin around it (so a fix near the edge does not flip-flop).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class PlaceDetectionTest {
    private FaarTestSupport support;
    private LocationManager locations;
    private ServiceFacade facade;

    @Before
    public void setUp() throws Exception {
        support = new FaarTestSupport();
        support.storeApplication();
        locations = (LocationManager) support.context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        facade = support.start();
        AtomicBoolean fetched = new AtomicBoolean();
        facade.getPlaceService().fetchPlaces(new ResultCallback<List<OrganizationPlace>>() {
            @Override
            public void success(List<OrganizationPlace> places) {
                fetched.set(true);
            }

            @Override
            public void failure(int errorCode, String message) {
            }
        });
        FaarTestSupport.await("the places", fetched::get);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private void moveTo(double latitude, double longitude) {
        // a new network fix comes at most every two minutes
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String events() {
        StringBuilder types = new StringBuilder();
        for (OrganizationPlaceEvent event : facade.getCampaignService().getEvents()) {
            types.append(event.getType()).append(event.getPlaceId()).append(' ');
        }
        return types.toString().trim();
    }

    @Test
    public void arrivingAndLeavingAStationSquare() {
        moveTo(35.6808, 139.7671); // 50 m from the centre of the 150 m circle
        assertEquals("AT7", events());
        moveTo(35.6812, 139.7671); // still inside
        moveTo(35.6831, 139.7671); // about 200 m out: within the leaving margin
        assertEquals("AT7", events());
        moveTo(35.7000, 139.7671); // 2 km away
        assertEquals("AT7 LEFT7", events());
        moveTo(35.6808, 139.7671); // back again
        assertEquals("AT7 LEFT7 AT7", events());
    }
}
