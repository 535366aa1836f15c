/*
 * Drives the background scheduler under Robolectric against a StubServer served from stubs/server.
 * The server's URL reaches the code through two system properties, set in setUp and cleared in
 * tearDown. Tests start the manager and find the schedule's alarm with scheduleAlarm. They then
 * hand its saved intent, or a boot intent, straight to PPReceiver instead of letting the alarm
 * fire. Batches run asynchronously, so each check polls with PushTestSupport.await. The GCM retry
 * is checked by pulling due tasks from ScheduleManager and running them by hand.
 */
package jp.pp.android.backgroundtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import jp.pp.android.push.PushConfigLoader;
import jp.pp.android.push.PushTestSupport;
import jp.pp.android.sdk.PPSdkManager;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.task.BaseTask;
import jp.pp.android.tccm.task.GcmRegistrationTask;
import jp.pp.android.tccm.util.ShadowAppKeyValidator;
import stubs.StubServer;

/**
 * TCCMService and TccmManager start, the batches run from the schedule's alarm, and boot re-arms
 * the schedule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowAppKeyValidator.class)
public class SchedulerTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer(new File("stubs/server"));
        System.setProperty("nyalancamera.pushconfig.url", server.url() + "appconfig/");
        // The content URL drops one trailing slash while the config URL keeps it and appends
        // appconfig/, so both derive from the same server root.
        System.setProperty("nyalancamera.ppcontent.url", server.url().replaceAll("/$", ""));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("nyalancamera.pushconfig.url");
        System.clearProperty("nyalancamera.ppcontent.url");
        PushTestSupport.reset();
    }

    /** The schedule's alarm: a PPReceiver broadcast with the update.time action. */
    private ShadowAlarmManager.ScheduledAlarm scheduleAlarm() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Returns the first alarm whose PendingIntent carries both the update.time action and the
        // PPReceiver component. An alarm with only one of the two is skipped, and null means no
        // schedule is armed.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("jp.pp.android.schedulemanager.update.time".equals(intent.getAction())
                    && PPReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void registerStartsServiceAndTccmManager() {
        PushTestSupport.bindTccmService(app);
        final AtomicInteger result = new AtomicInteger();
        // The code starts at 0, which the wait reads as "callback not called yet". Register must
        // answer 1. The side effects checked below are the start flag in tccm.cfg, the armed alarm
        // and the job file under files/ppsdk.
        PPSdkManager.register(app, "test-auth-key", true, code -> result.set(code));
        PushTestSupport.await(() -> result.get() != 0);

        assertEquals(1, result.get());
        assertTrue(TccmManager.getInstance(app).isStarted());
        assertEquals("1", PreferenceHelper.getString(app, "tccm.cfg", "start"));
        assertNotNull(scheduleAlarm());
        assertTrue(new File(app.getFilesDir(), "ppsdk/jobs.obj").exists());
    }

    @Test
    public void alarmRunsHourlyConfigDailyAndFeedbackBatches() {
        TccmManager.start(app);
        ShadowAlarmManager.ScheduledAlarm alarm = scheduleAlarm();
        // Handing over the alarm's own saved intent runs the path a real firing would take,
        // without advancing the clock.
        new PPReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        SharedPreferences batch = app.getSharedPreferences("batch.pref", 0);
        // All three batch keys must be in batch.pref before the check goes on. Waiting on only one
        // of them would leave the other batches unchecked.
        PushTestSupport.await(() -> batch.contains("batch.get.config") && batch.contains("batch.date")
                && batch.contains("batch.feedback"));
        PushTestSupport.await(() -> !server.requests.isEmpty());
        assertTrue(server.requests.get(0).path.startsWith("/appconfig/" + app.getPackageName()));
        // the host's limits are stored by the first fetch, before any notification made the row
        PushTestSupport.await(() -> PushConfigLoader.load(app) != null && PushConfigLoader.load(app).maxNoticeCount == 5);
        // The notice interval is read from the same stored config that the wait above found with a
        // max notice count of 5.
        assertEquals(30, PushConfigLoader.load(app).noticeInterval);
    }

    @Test
    public void bootReArmsTheSchedule() {
        TccmManager.start(app);
        assertNotNull(scheduleAlarm());

        // Reboot: a new process with no alarms; the jobs come back from files/ppsdk/jobs.obj.
        PushTestSupport.reset();
        // Every scheduled alarm is cancelled, not only the schedule's, so the null check proves
        // that the re-arm below comes from the boot broadcast alone.
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        assertNull(scheduleAlarm());
        new PPReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(scheduleAlarm());
    }

    @Test
    public void gcmServiceNotAvailableRetriesTheRegistration() {
        TccmManager.start(app);
        // The error extra goes to GCMReceiver inside a registration broadcast, as the GCM service
        // would send it.
        new GCMReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("error", "SERVICE_NOT_AVAILABLE"));

        List<String> asked = new ArrayList<String>();
        // Tasks due within two seconds of now are taken, so a retry set with a short delay is
        // included. The started-service list is cleared before each GcmRegistrationTask runs, so
        // the next started service is the one that task asked for.
        for (BaseTask task : ScheduleManager.getInstance(app).getDueTasks(new Date(System.currentTimeMillis() + 2000))) {
            if (task instanceof GcmRegistrationTask) {
                shadowOf(app).clearStartedServices();
                task.execute(app);
                asked.add(shadowOf(app).getNextStartedService().getAction());
            }
        }
        // At least one registration task ran, and none of them sent the UNREGISTER action.
        assertFalse(asked.isEmpty());
        assertFalse(asked.contains("com.google.android.c2dm.intent.UNREGISTER"));
    }
}
