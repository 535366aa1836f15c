/*
 * Checks the launch sequence against a settings file that carries an alert message, a stop message
 * and a future stop date. With async work run inline, LaunchActivity fetches the settings and
 * shows the alert, and it starts WelcomeActivity only once the alert's OK is pressed; the welcome
 * footer then opens the camera. Other tests cover a launch abandoned during the wait, a saved stop
 * date that has already passed, and how far the SDK's start gets without help.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import jp.co.solnevan.android.apps.nyalancamera.AppHost;
import jp.co.solnevan.android.apps.nyalancamera.R;
import jp.pp.android.sdk.PpSdkTestSupport;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.timetrigger.TimeTriggerDao;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Job: launch (crash handler, the SDK's start up to its app-key check, alert or stop message from the settings file,
 * splash, welcome, camera).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Alert "Maintenance tonight", stop message "Service ended", and a stop date far in the
     * future, so this stop does not apply here.
     */
    @ClassRule
    public static final AppHost.ClassHost HOST = new AppHost.ClassHost(AppHost.settings("Maintenance tonight", "Service ended", "2099/01/01 00:00:00"));

    @Rule
    public final TestRule reset = AppHost.resetAfterEach();

    @Test
    public void firstLaunchShowsTheAlertThenWelcomeThenCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start has replaced the default uncaught-exception handler; the check goes only
        // by the handler class's package prefix.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("calvizo.sds"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The last request the host's server received is for the settings file path, which shows
        // the fetch really ran.
        assertEquals("/jalan/doc/app/nyalancamera/app_settings_android.xml", HOST.server.requests.get(HOST.server.requests.size() - 1).path);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Maintenance tonight", shadowOf(alert).getMessage().toString());
        // Nothing starts while the alert is open, so the next screen waits for the button press.
        assertNull(shadowOf(launch).getNextStartedActivity());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // On a first launch the "welcome" preference is still unset, and the flow goes to
        // WelcomeActivity rather than straight to the camera.
        Intent welcome = shadowOf(launch).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        activity.findViewById(R.id.footer).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is set, so an existing CameraActivity is brought forward with
        // the activities above it removed, rather than stacked again.
        assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        // Leaving the welcome screen stores "welcome" as false; the default of true passed here
        // only comes back when nothing was stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("welcome", true));
    }

    @Test
    public void backDuringTheWaitShowsNoAlertAndOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // An old alert message is already saved, so an alert could be shown if the wait ran to its
        // end.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("jp.co.solnevan.android.apps.nyalancamera.alert_message", "Old alert").commit();
        // Only create() runs, and the activity is finished before the looper is idled, like a Back
        // press during the wait.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
        launch.finish();
        ShadowLooper.idleMainLooper();
        // Work that ran after the finish neither showed a dialog nor started a screen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void theSdksStartStopsAtTheAppKeyCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's start registered with its own pp_auth_key, which the issuer's check (not here) would have to pass
        assertEquals(Integer.valueOf(12), PpSdkTestSupport.register(app, app.getString(R.string.pp_auth_key)));
        // This runs without the app-key shadow that SettingsTest and UnlockTest install;
        // runUntilSdkDone returns true once the SDK's queued work has run out.
        assertTrue(AppHost.runUntilSdkDone());

        // so nothing after register ran: no preset, no trigger
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pp_first_action", false));
        // There is no gps_config preset and no saved time trigger, both of which the start would
        // create after a passed check.
        assertNull(PreferenceHelper.getString(app, "preset", "gps_config"));
        assertTrue(TimeTriggerDao.loadTriggers(app).isEmpty());
    }

    @Test
    public void aPassedStopDateShowsOnlyTheStopMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // The stop date already lies in the past and a stop message is stored, so the stop applies
        // at this launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("jp.co.solnevan.android.apps.nyalancamera.stop_message", "Service ended")
                .putString("jp.co.solnevan.android.apps.nyalancamera.stop_date_time", "2000/01/01 00:00:00")
                .commit();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The stop dialog is already showing after setup(), without an idle, and the alert message
        // is never shown.
        AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Service ended", shadowOf(stop).getMessage().toString());
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing OK on the stop dialog finishes the activity without opening another screen and
        // records app_stopped as true.
        assertTrue(launch.isFinishing());
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("jp.co.solnevan.android.apps.nyalancamera.app_stopped", false));
    }
}
