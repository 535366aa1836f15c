/*
 * Checks that recurring locations are built from the context engine's points of interest and their
 * weekly visits. The first test starts the engine through the service and writes two clusters and
 * one visit into the engine's database. It then reads them back through the watcher, in order of
 * visit count, each with its fence and its visits as minutes into the week. The other two tests
 * call the static convert methods directly: one for a point without bounds, and one for a visit
 * that wraps past the end of the week. Week times count seconds from Sunday 00:00.
 */
package com.zalsavo.gojira.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dorrizo.usercontext.ContextServiceHost;
import com.dorrizo.usercontext.analytics.UserContextServices;
import com.fenrirel.locations.RecurringLocation;
import com.fenrirel.locations.RecurringLocationWatcher;
import com.fenrirel.util.GeoFenceCircle;
import com.fenrirel.util.GeoFencePolygon;
import com.fenrirel.util.TimeWindowInWeek;
import com.qualcomm.denali.contextEngineService.DBUtil;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineConstants;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.PointOfInterestInfo;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryResult;
import com.zalsavo.gojira.denali.DenaliServiceWrapper;

import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The recurring locations are Denali's points of interest, with their weekly visits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class RecurringLocationWatcherImplTest {
    /**
     * One day plus nine hours from the start of the week: 86400 + 32400 = 118800 seconds.
     */
    private static final int MONDAY_9AM = 24 * 3600 + 9 * 3600; // seconds into the week

    private ContextServiceHost host;

    @Before
    public void setUp() throws Exception {
        host = new ContextServiceHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void recurringLocationsComeFromDenalisPointsOfInterest() throws Exception {
        // a wrapper that asks before Denali starts gets it as soon as the service starts it
        FutureTask<DenaliContextEngineService> asked = new FutureTask<DenaliContextEngineService>(
                () -> new DenaliServiceWrapper(host.app).getDenaliService());
        // The wrapper asks for the engine on its own thread, and the loop waits until that thread
        // is in a timed wait, meaning it is blocked waiting for the engine. That proves the
        // request came before the service started. The loop also ends if the thread has already
        // finished.
        Thread asking = new Thread(asked);
        asking.start();
        while (asking.isAlive() && asking.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(5);
        }
        // the service starts Denali; wait until its plugins run
        UserContextServices services = (UserContextServices) host.create(host.intent).onBind(host.intent);
        // The engine must arrive within 2 seconds of the service starting it.
        DenaliContextEngineService denali = asked.get(2, TimeUnit.SECONDS);
        final CountDownLatch ready = new CountDownLatch(1);
        denali.runOnDenaliThread(new Runnable() {
            @Override
            public void run() {
                ready.countDown();
            }
        });
        assertTrue(ready.await(10, TimeUnit.SECONDS));

        // two points of interest as the inference engine stores them, work visited on Monday 9-17
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("Denali").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Both inference tables are recreated with the engine's own schemas before rows are
        // inserted.
        DBUtil.recreate(db, "VUInferenceEngineClusters", DenaliContextEngineConstants.VU_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA);
        DBUtil.recreate(db, "VUInferenceEngineDurations", DenaliContextEngineConstants.VU_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA);
        db.execSQL("INSERT INTO VUInferenceEngineClusters (clusterId, lat, \"long\", N, top, \"left\", bottom, \"right\", chargeTime)"
                + " VALUES (3, 35.5, 139.5, 40, 35.501, 139.499, 35.499, 139.501, 0),"
                + " (5, 35.25, 139.75, 12, 35.251, 139.749, 35.249, 139.751, 0)");
        // Cluster 5 gets one visit from Monday 09:00 to 17:00: the end time of week is 118800 +
        // 28800 = 147600, and the absolute times are also 28800 s apart.
        db.execSQL("INSERT INTO VUInferenceEngineDurations (clusterId, startTime, startTimeOffset, startTimeTOW,"
                + " endTime, endTimeOffset, endTimeTOW) VALUES (5, 1700000000, 32400, " + MONDAY_9AM + ", 1700028800, 32400, "
                + (MONDAY_9AM + 8 * 3600) + ")");
        db.close();

        RecurringLocationWatcher watcher = services.getLocationService().getRecurringLocationWatcher();
        // The iterator yields cluster 3 with 40 points before cluster 5 with 12.
        Iterator<RecurringLocation> locations = watcher.getRecurringLocations();
        RecurringLocation home = locations.next();
        RecurringLocation work = locations.next();
        assertFalse(locations.hasNext());
        assertEquals("3", home.getId()); // the most visited first
        assertEquals(40, home.getVisitCount());
        // Cluster 3 has no duration rows, so its visit list is empty rather than null.
        assertTrue(home.getVisits().isEmpty());
        assertEquals("5", work.getId());
        assertEquals(35.25, work.getCenter().getLatitude(), 1e-5);
        assertEquals(139.75, work.getCenter().getLongitude(), 1e-5);
        GeoFencePolygon fence = (GeoFencePolygon) work.getGeoFence();
        // The bounding rectangle has four corners plus a repeat of the first to close it. Point 1
        // is the top-right corner, at top latitude 35.251 and right longitude 139.751.
        assertEquals(5, fence.getPoints().size()); // the bounding rectangle, closed
        assertEquals(35.251, fence.getPoints().get(1).getLatitude(), 1e-5);
        assertEquals(139.751, fence.getPoints().get(1).getLongitude(), 1e-5);
        assertEquals(1, work.getVisits().size());
        // 118800 / 60 = 1980 minutes into the week, lasting 28800 / 60 = 480 minutes.
        assertEquals(MONDAY_9AM / 60, work.getVisits().get(0).getStartMinuteIntoWeek());
        assertEquals(8 * 60, work.getVisits().get(0).getDurationMinutes());

        // Lookup takes the cluster id as a string. An unknown id or a non-numeric one gives null.
        assertEquals(12, watcher.getRecurringLocation("5").getVisitCount());
        assertNull(watcher.getRecurringLocation("4"));
        assertNull(watcher.getRecurringLocation("work"));
    }

    @Test
    public void aPointWithoutBoundsGetsA50MetreCircle() {
        // Only id, point count and centroid are set; with no bounds the converter falls back to a
        // circle.
        PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord record =
                new PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord();
        record.id = 9;
        record.numPoints = 3;
        record.Centroid = new DenaliLocation(35.0, 139.0);
        RecurringLocation location = RecurringLocationWatcherImpl.convert(record,
                Collections.<TimeWindowInWeek>emptyList());
        GeoFenceCircle circle = (GeoFenceCircle) location.getGeoFence();
        assertEquals(50.0, circle.getRadius(), 0);
        assertEquals(35.0, circle.getCenter().getLatitude(), 0);
    }

    @Test
    public void aVisitAcrossTheWeeksEndLastsUntilItsEnd() {
        PointOfInterestInfo.PointOfInterestVisit visit = new PointOfInterestInfo.PointOfInterestVisit();
        // Saturday 19:00 is 6 × 86400 + 19 × 3600 = 586800 seconds into the week.
        visit.startTimeOfWeek = 6 * 24 * 3600 + 19 * 3600; // Saturday 19:00
        visit.endTimeOfWeek = 7 * 3600 + 30 * 60; // Sunday 07:30
        // The visit wraps the week's end: 604800 − 586800 = 18000 s to the end of Saturday, plus
        // 27000 s into Sunday, is 45000 s, or 750 minutes.
        assertEquals(12 * 60 + 30, RecurringLocationWatcherImpl.convert(visit).getDurationMinutes());
    }
}
