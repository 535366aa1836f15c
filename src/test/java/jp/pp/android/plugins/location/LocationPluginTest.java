/*
 * Runs the location plugin against a ContextServiceHost under Robolectric. setUp registers the SDK
 * and turns on the gps_config preset, and locate feeds network fixes through the shadow
 * LocationManager. The geofence test adds an area trigger, starts monitoring with monitorAreas,
 * and counts the SDK action broadcasts collected by listenSdkActions as fixes move into and out of
 * the circle. The profile test seeds the Denali database with two clusters and their visit times,
 * runs the POI update on its own thread, and reads the user locations back through
 * PPSdkManager.obtainUserProfile. tearDown stops the host created in setUp.
 */
package jp.pp.android.plugins.location;

import static jp.pp.android.sdk.PpSdkTestSupport.KEY;
import static jp.pp.android.sdk.PpSdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dorrizo.usercontext.ContextServiceHost;
import com.fenrirel.GojiraImpl;
import com.qualcomm.denali.contextEngineService.DBUtil;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineConstants;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.zalsavo.gojira.denali.DenaliServiceWrapper;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.solnevan.android.apps.nyalancamera.ProfilePassportActionReceiver;
import jp.pp.android.backgroundtask.ScheduleManager;
import jp.pp.android.sdk.PPSdkManager;
import jp.pp.android.sdk.PpSdkTestSupport;
import jp.pp.android.sdk.entity.AreaCondition;
import jp.pp.android.sdk.entity.AreaConditionKind;
import jp.pp.android.sdk.entity.Preset;
import jp.pp.android.sdk.entity.Trigger;
import jp.pp.android.sdk.entity.TriggerType;
import jp.pp.android.sdk.entity.UserLocation;
import jp.pp.android.sdk.entity.UserProfile;
import jp.pp.android.tccm.data.ProfileRepository;
import jp.pp.android.tccm.task.AreaMonitorTask;
import jp.pp.android.tccm.task.BaseTask;
import jp.pp.android.tccm.task.UpdatePoiTask;
import jp.pp.android.tccm.trigger.AreaTrigger;
import jp.pp.android.tccm.trigger.TriggerRegistry;
import jp.pp.android.tccm.util.ShadowAppKeyValidator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

/** The location plugin joins ProfilePassport's area triggers and user profile to the context SDK through QpsWrapper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowAppKeyValidator.class) // a plain Application: the app's own starts ProfilePassport
public class LocationPluginTest {
    private Application app;
    private ContextServiceHost host;
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        PpSdkTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
        // the SDK alone: the app's own receiver (which deletes a fired area trigger) stays out of these tests
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof ProfilePassportActionReceiver) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before any fix is simulated, because locate builds every
        // fix for that provider.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        host = new ContextServiceHost();
        host.create(host.intent);
        PpSdkTestSupport.bindTccmService(app);
        // Registration and the gps_config preset must each answer 1 before a test starts. The
        // preset goes through PPSdkManager with KEY, the same call an app makes.
        assertEquals(Integer.valueOf(1), PpSdkTestSupport.register(app));
        AtomicReference<Integer> set = new AtomicReference<Integer>();
        Preset gps = new Preset();
        gps.setPresetId("gps_config");
        gps.setPresetValue("1");
        PPSdkManager.setPreset(app, KEY, gps, r -> set.set(r));
        assertEquals(Integer.valueOf(1), await(set));
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void locate(double latitude, double longitude) {
        // the context service asks for a fix every few minutes
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // A 10 m accuracy is far below the 300 m radius used below. The wall time and the
        // elapsed-realtime stamp both come from the advanced clocks, so the fix reads as current.
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        // Idling the main looper runs whatever the simulated fix posted there before locate
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The area monitoring job (its alarm fired) hands the triggers to the plugin, which connects the context SDK. */
    private void monitorAreas() throws InterruptedException {
        // The task runs directly on the test thread, in place of its alarm.
        new AreaMonitorTask().execute(app);
        final CountDownLatch connected = new CountDownLatch(1);
        // The latch opens on GojiraImpl's first startup callback, and the wait below ends once it
        // has counted down.
        GojiraImpl.getInstance(app).addStartupListener(gojira -> connected.countDown());
        ContextServiceHost.await("the context service", () -> connected.getCount() == 0);
    }

    @Test
    public void geofenceFixSatisfiesTheTriggerAndLeavingUnsatisfiesIt() throws Exception {
        List<Intent> actions = PpSdkTestSupport.listenSdkActions(app);
        Trigger trigger = new Trigger(TriggerType.AREA);
        // Valid from the epoch until 86,400,000 ms (24 hours) from now, so the trigger stays
        // active for the whole test.
        trigger.setDateArea(new Date(0), new Date(System.currentTimeMillis() + 86400000L));
        AreaCondition circle = new AreaCondition(AreaConditionKind.CIRCLE);
        // Radius 300 around 35.0116, 135.7681. The fix 35.0125 lies 0.0009° north, about 100 m
        // away. The fix 35.0110, 135.7690 lies about 67 m south and 82 m east, roughly 105 m away.
        // The fix 35.0300 lies 0.0184° north, about 2 km away.
        circle.setCircleData(35.0116, 135.7681, 300);
        trigger.addAreaCondition(circle);
        AtomicReference<Integer> added = new AtomicReference<Integer>();
        PPSdkManager.setAppTrigger(app, KEY, trigger, r -> added.set(r));
        assertEquals(Integer.valueOf(1), await(added));
        monitorAreas();

        // once the context service is connected, a fix 100 m from the centre enters the area
        locate(35.0125, 135.7681);
        ContextServiceHost.await("entering", () -> !actions.isEmpty());
        // The first broadcast must be the satisfy kind and must name this trigger's id first in
        // trigger_id_list.
        assertEquals("SATISFY_APP_TRIGGER_CONDITION", actions.get(0).getStringExtra("intent_kind"));
        assertEquals(trigger.getTriggerId(), actions.get(0).getStringArrayListExtra("trigger_id_list").get(0));

        // another fix inside changes nothing; one 2 km away leaves it
        locate(35.0110, 135.7690);
        ContextServiceHost.await("the fix", () -> true);
        // Still one broadcast: a second fix inside the same circle does not repeat the satisfy
        // action.
        assertEquals(1, actions.size());
        locate(35.0300, 135.7681);
        ContextServiceHost.await("leaving", () -> actions.size() == 2);
        // Leaving the circle gives the second broadcast, of the unsatisfy kind.
        assertEquals("UNSATISFY_APP_TRIGGER_CONDITION", actions.get(1).getStringExtra("intent_kind"));

        // taken off the area engine (by its id, as the monitoring task does) while inside, leaving tells nothing
        locate(35.0125, 135.7681);
        // Re-entering gives the third broadcast, so the trigger is inside the area when it is
        // removed below.
        ContextServiceHost.await("entering again", () -> actions.size() == 3);
        TriggerRegistry registry = TriggerRegistry.getInstance(app);
        // Removes by the id of the first area-type trigger in the registry, through the area
        // registry for that same type.
        registry.getAreaRegistry(AreaTrigger.TYPE_AREA).removeTriggersById(
                Collections.singletonList(registry.getTriggers(AreaTrigger.TYPE_AREA).get(0).getId()));
        locate(35.0300, 135.7681);
        ContextServiceHost.await("the fix", () -> true);
        // The count staying at 3 shows that the removed trigger sent nothing on leaving.
        assertEquals(3, actions.size());

        // the plugin's daily excursion reset is due a day later and runs
        List<BaseTask> due = ScheduleManager.getInstance(app).getDueTasks(new Date(System.currentTimeMillis() + 86460000L));
        // The due list above looks 86,460,000 ms ahead, which is 24 hours plus 60 seconds, so a
        // task due a day from now is included. The loop keeps the last task named
        // excursion.reset.task, and running it must return 1.
        BaseTask reset = null;
        for (BaseTask task : due) {
            if ("excursion.reset.task".equals(task.getName())) {
                reset = task;
            }
        }
        assertEquals(1, reset.execute(app));
    }

    @Test
    public void recurringLocationsFoundByDenaliReachTheUserProfile() throws Exception {
        // The task posted to the Denali thread proves that the thread runs, within 10 seconds,
        // before the test opens the database itself.
        DenaliContextEngineService denali = new DenaliServiceWrapper(app).getDenaliService();
        final CountDownLatch ready = new CountDownLatch(1);
        denali.runOnDenaliThread(ready::countDown);
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        // home: visited every night; work: Monday 9-17 (times of week in seconds from Sunday 0:00)
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Denali").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Both tables are recreated from their schemas, so only the rows inserted below exist.
        DBUtil.recreate(db, "VUInferenceEngineClusters", DenaliContextEngineConstants.VU_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA);
        DBUtil.recreate(db, "VUInferenceEngineDurations", DenaliContextEngineConstants.VU_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA);
        // Cluster 1 sits at 35.25, 139.75 with N 12. Cluster 2 sits at 35.5, 139.5 with N 40. Each
        // has a bounding box 0.001° from its centre on every side.
        db.execSQL("INSERT INTO VUInferenceEngineClusters (clusterId, lat, \"long\", N, top, \"left\", bottom, \"right\", chargeTime)"
                + " VALUES (1, 35.25, 139.75, 12, 35.251, 139.749, 35.249, 139.751, 0),"
                + " (2, 35.5, 139.5, 40, 35.501, 139.499, 35.499, 139.501, 0)");
        // As times of week, monday9 is 86,400 + 32,400 = 118,800 s, and tuesday23 is 172,800 +
        // 82,800 = 255,600 s.
        int monday9 = 24 * 3600 + 9 * 3600;
        int tuesday23 = 2 * 24 * 3600 + 23 * 3600;
        // Cluster 1's visit runs 8 hours, from 118,800 to 147,600, which is Monday 17:00; its
        // epoch times also differ by 28,800 s. Cluster 2's visit runs 7 hours, from 255,600 to
        // 280,800, which is Wednesday 6:00; its epoch times differ by 25,200 s.
        db.execSQL("INSERT INTO VUInferenceEngineDurations (clusterId, startTime, startTimeOffset, startTimeTOW,"
                + " endTime, endTimeOffset, endTimeTOW) VALUES (1, 1700000000, 32400, " + monday9 + ", 1700028800, 32400, "
                + (monday9 + 8 * 3600) + "), (2, 1700050000, 32400, " + tuesday23 + ", 1700075200, 32400, "
                + (tuesday23 + 7 * 3600) + ")");
        // The database is closed before the plugin reads it.
        db.close();

        // the hourly POI update keeps the plugin in use for a minute, on the scheduler's worker thread
        Thread poiUpdate = new Thread(() -> new UpdatePoiTask().execute(app));
        poiUpdate.start();
        // The wait ends once the stored profile has a /Profile/POIS node.
        ContextServiceHost.await("the recurring locations",
                () -> ProfileRepository.loadProfile(app).getChild("/Profile/POIS") != null);
        AtomicReference<UserProfile> profile = new AtomicReference<UserProfile>();
        PPSdkManager.obtainUserProfile(app, KEY, (p, r) -> profile.set(p));
        await(profile);
        UserLocation home = profile.get().getUserLocation(new UserLocation.UserLocationType[] {
                UserLocation.UserLocationType.HOME}).get(0);
        UserLocation work = profile.get().getUserLocation(new UserLocation.UserLocationType[] {
                UserLocation.UserLocationType.WORKSCHOOL}).get(0);
        // Home is cluster 2, the overnight visit, and work is cluster 1, the Monday daytime visit.
        // Both clusters appear among the POIs.
        assertEquals(35.5, home.getLatitude(), 1e-6);
        assertEquals(139.75, work.getLongitude(), 1e-6);
        assertEquals(2, profile.get().getUserLocation(new UserLocation.UserLocationType[] {
                UserLocation.UserLocationType.POIS}).size());
        // Interrupt and then join, so the POI thread has ended before the test returns.
        poiUpdate.interrupt();
        poiUpdate.join();
    }
}
