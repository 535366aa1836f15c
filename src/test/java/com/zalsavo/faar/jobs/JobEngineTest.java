/*
 * Checks the job engine through its alarms. After support.start, each job's alarm is looked up in
 * ShadowAlarmManager and fired, and its effect is awaited as a server request or a stored value.
 * The tests cover a daily job's interval, a job held back until a charging broadcast, an overdue
 * job scheduled at once, and the place-state job's move from a one-shot retry alarm back to its
 * thirty-day repeat. A last test checks RetryStore still lists every saved state after one is
 * read.
 */
package com.zalsavo.faar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.zalsavo.faar.FaarTestSupport;
import com.zalsavo.faar.jobs.retry.RetryState;
import com.zalsavo.faar.jobs.retry.RetryStore;
import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.service.ServiceFacade;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.place.campaign.PlaceStateSyncer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The job engine schedules each job's alarm and runs the job when its alarm fires. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class JobEngineTest {
    private FaarTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new FaarTestSupport();
        support.storeApplication();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void aJobRunsWhenItsAlarmFires() {
        support.start();
        ShadowAlarmManager.ScheduledAlarm alarm = support.jobAlarm("ContentTimeTriggersJob");
        assertNotNull(alarm);
        // 24 * 60 * 60 * 1000 = 86400000 ms, one day.
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        // No request before firing shows the request comes from the alarm, not from start.
        assertEquals(0, support.requests("POST", "content/search/timetriggers"));

        support.fire(alarm);

        FaarTestSupport.await("the time triggers request",
                () -> support.requests("POST", "content/search/timetriggers") == 1);
    }

    @Test
    public void theChargingOnlyJobRunsOnlyWhileCharging() {
        ServiceFacade facade = support.start();
        CacheStore runs = facade.getCacheService();
        support.fire(support.jobAlarm("ProfileGenerationJob"));
        // Right after firing, while not charging, the job has recorded no last run in the cache.
        assertNull(runs.get("ProfileGenerationJob_LAST_RUN"));

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        // A sticky battery broadcast reporting AC power. The job then runs without firing its
        // alarm again, which the wait below observes.
        support.context.sendStickyBroadcast(battery);

        FaarTestSupport.await("the profile job", () -> runs.get("ProfileGenerationJob_LAST_RUN") != null);
    }

    @Test
    public void anOverdueJobGetsItsAlarmNow() {
        // A last run 31 days ago is past the thirty-day interval asserted later, so start
        // schedules the alarm at or before now.
        new CacheStore(support.context).putLong("PlaceStateJob.prevJobExecutionTime",
                System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        support.start();
        ShadowAlarmManager.ScheduledAlarm alarm = support.jobAlarm("PlaceStateJob");
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis());
    }

    @Test
    public void aPlaceStateSyncThatSucceedsAfterAFailureGetsItsThirtyDayAlarmBack() throws Exception {
        File placeState = new File(support.root, "service/rest/v4/events/placestate");
        // The answer is read before the file is deleted, so it can be restored after the failing
        // run.
        byte[] answer = Files.readAllBytes(placeState.toPath());
        assertTrue(placeState.delete());
        support.start();
        support.fire(support.jobAlarm("PlaceStateJob"));
        // An interval of 0 marks the one-shot retry alarm that replaces the repeating one after
        // the failed request.
        FaarTestSupport.await("the retry's alarm", () -> support.requests("POST", "events/placestate") == 1
                && support.jobAlarm("PlaceStateJob") != null && support.jobAlarm("PlaceStateJob").getIntervalMs() == 0);

        // the next place event runs the job again, as the event log hands each new event to the syncer
        Files.write(placeState.toPath(), answer);
        ((PlaceStateSyncer) support.facade.getSyncService()).notify(new OrganizationPlaceEvent());
        // The thirty-day repeat returns once the second request succeeds.
        FaarTestSupport.await("the thirty-day alarm", () -> support.jobAlarm("PlaceStateJob").getIntervalMs() > 0);
        assertEquals(2, support.requests("POST", "events/placestate"));
        // 30L * 24 * 60 * 60 * 1000 = 2592000000 ms, thirty days.
        assertEquals(30L * 24 * 60 * 60 * 1000, support.jobAlarm("PlaceStateJob").getIntervalMs());
    }

    @Test
    public void everyStoredRetryIsListedAfterOneIsRead() {
        // Each state is saved through its own store instance. A new instance must then return one
        // state by name and still list both.
        for (String name : new String[] {"PlaceStateJob", "UserSyncJob"}) {
            RetryState state = new RetryState();
            state.setName(name);
            new RetryStore(support.context).saveRetryState(state);
        }
        RetryStore store = new RetryStore(support.context);
        assertNotNull(store.getRetryState("PlaceStateJob"));
        assertEquals(2, store.getValues().size());
    }
}
