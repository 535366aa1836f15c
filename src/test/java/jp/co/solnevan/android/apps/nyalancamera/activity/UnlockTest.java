/*
 * Checks how frames get unlocked and hinted at. A Geocoder shadow answers every lookup with the
 * address the test sets, and simulated fixes feed the app's location listeners. The SDK paths are
 * driven by hand, by firing the scheduled alarms or running the area monitor task, then polling
 * with AppHost.runUntil. Each unlock is checked on a fresh frame adapter and on the text of the
 * latest notification. The geofence test runs against a ContextServiceHost, which it stops in a
 * finally block.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import jp.co.solnevan.android.apps.nyalancamera.AppHost;
import jp.co.solnevan.android.apps.nyalancamera.R;
import jp.co.solnevan.android.apps.nyalancamera.adapter.JapanesePrefecturesNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.adapter.SpecialNyalanFrameAdapter;
import jp.pp.android.tccm.task.AreaMonitorTask;
import jp.pp.android.tccm.trigger.AreaTrigger;
import jp.pp.android.tccm.trigger.TriggerRegistry;
import jp.pp.android.tccm.util.ShadowAppKeyValidator;

import com.dorrizo.usercontext.ContextServiceHost;
import com.fenrirel.GojiraImpl;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs: a locked frame opens its unlock hint; a location in a prefecture unlocks its frame; the SDK's time trigger unlocks
 * a frame with a notification that opens the app; a fix inside a geofence unlocks its frame through the SDK's location
 * plugin and the context SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UnlockTest.GeocoderService.class, Screens.PlatformDialogs.class})
public class UnlockTest {

    @ClassRule
    public static final AppHost.ClassHost HOST = new AppHost.ClassHost(AppHost.settings("", "", ""));

    @Rule
    public final TestRule reset = AppHost.resetAfterEach();

    @Test
    public void lockedFramesOpenTheirUnlockHint() {
        // Cameras are registered here rather than in a @Before, because only these two tests build
        // the camera screen.
        Screens.twoCameras();
        Application app = RuntimeEnvironment.getApplication();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.switchFrame).performClick();
        Screens.settle();
        // The first special frame starts locked, and its view is disabled.
        View asakusa = camera.mSpecialFrameListView.getChildAt(0);
        assertFalse(asakusa.isEnabled());
        Screens.tapItem(camera.mSpecialFrameListView, 0);
        // The hint is the custom title of the dialog, built from the locked_nyalan_frame format
        // and the frame's name.
        assertEquals(app.getString(R.string.locked_nyalan_frame, app.getString(R.string.nyalan_frame_asakusa)), hint());
        // The hint is closed with OK before the next tap, so the latest dialog read next belongs
        // to that tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Position 8 has its own locked text, rare2, which takes no frame name.
        Screens.tapItem(camera.mSpecialFrameListView, 8);
        assertEquals(app.getString(R.string.locked_rare2_frame), hint());
        // A hint cancelled with Back is not shown again for the next frame.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        Screens.tapItem(camera.mSpecialFrameListView, 0);
        // This must be frame 0's text, not the rare2 text from the dialog cancelled above.
        assertEquals(app.getString(R.string.locked_nyalan_frame, app.getString(R.string.nyalan_frame_asakusa)), hint());
    }

    @Test
    public void aLocationInAPrefectureUnlocksItsFrame() {
        Screens.twoCameras();
        Application app = RuntimeEnvironment.getApplication();
        // Any location lookup now returns a single Tokyo address.
        GeocoderService.answer = Collections.singletonList(tokyo());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the activity is built, and the fix below is simulated
        // on it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The prefecture list stays hidden before the fix and becomes visible once a prefecture
        // frame is unlocked.
        assertEquals(View.GONE, camera.mJapanesePrefecturesFrameListView.getVisibility());
        shadowOf(locations).simulateLocation(tokyoStation());
        ShadowLooper.idleMainLooper();

        assertTrue(camera.mJapanesePrefecturesFrameAdapter.isEnabled(12)); // 東京, _id 13
        assertEquals(View.VISIBLE, camera.mJapanesePrefecturesFrameListView.getVisibility());
        Notification notification = latestNotification(app);
        assertEquals(app.getString(R.string.unlock_nyalan_frame, app.getString(R.string.nyalan_frame_tokyo)),
                shadowOf(notification).getContentText().toString());
    }

    @Test
    @Config(shadows = ShadowAppKeyValidator.class)
    public void theSdksTimeTriggerUnlocksTheFrameWhereTheDeviceIsWithANotificationThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GeocoderService.answer = Collections.singletonList(tokyo());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is given before the SDK's start, so a location is already known when the time
        // trigger fires.
        shadowOf(locations).simulateLocation(tokyoStation());
        // the first start registers the time trigger with the SDK
        assertTrue(AppHost.runUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pp_first_action", false)));

        // the SDK's schedule alarm goes off; its time engine fires the trigger back to the app
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Each scheduled alarm's PendingIntent is sent directly, as the alarm manager would send
        // it at its time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarm.operation.send();
        }
        // A new adapter is built on each poll, so every check reads the unlock state as it is at
        // that moment.
        assertTrue(AppHost.runUntil(() -> new JapanesePrefecturesNyalanFrameAdapter(app).isEnabled(12))); // 東京

        Notification notification = latestNotification(app);
        assertEquals(app.getString(R.string.unlock_nyalan_frame, app.getString(R.string.nyalan_frame_tokyo)),
                shadowOf(notification).getContentText().toString());
        // The notification opens LaunchActivity and carries the unlocked frame's label in the
        // notification_frame_label extra.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("東京", opens.getStringExtra("notification_frame_label"));
    }

    @Test
    @Config(shadows = ShadowAppKeyValidator.class)
    public void aFixInsideAGeofenceUnlocksItsFrameThroughTheLocationPlugin() throws Exception {
        ContextServiceHost contextService = new ContextServiceHost(); // the context SDK's stand-in REST server
        // The server is stopped in finally, so a failed assertion does not leave it running.
        try {
            // The application comes from the host, so the app's SDK and context-service calls go
            // to the server it runs.
            Application app = contextService.app;
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // The network provider is enabled to match the provider of the fix simulated below.
            shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            // the first start registers a geofence trigger for each locked spot
            assertTrue(AppHost.runUntil(() -> TriggerRegistry.getInstance(app).getTriggers(AreaTrigger.TRIGGER_TYPE).size() == 7));

            // the area monitoring job (its alarm fired) starts the location plugin, which connects the context SDK
            new AreaMonitorTask().execute(app);
            // The startup listener counts the latch down once the context SDK is connected; the
            // poll waits for that before any fix is sent.
            CountDownLatch connected = new CountDownLatch(1);
            GojiraImpl.getInstance(app).addStartupListener(gojira -> connected.countDown());
            assertTrue(AppHost.runUntil(() -> connected.getCount() == 0));

            Location asakusa = new Location(LocationManager.NETWORK_PROVIDER);
            asakusa.setLatitude(35.7141);
            asakusa.setLongitude(139.7962);
            asakusa.setTime(System.currentTimeMillis());
            // The fix gets the current wall time and elapsed-realtime, so its age reads as close
            // to zero.
            asakusa.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(asakusa);
            assertTrue(AppHost.runUntil(() -> new SpecialNyalanFrameAdapter(app).isEnabled(0)));
            // Only frame 0 unlocks, and frame 1 stays locked, so an unlock follows the geofence
            // the fix falls in.
            assertFalse(new SpecialNyalanFrameAdapter(app).isEnabled(1));
            assertEquals(app.getString(R.string.unlock_nyalan_frame, app.getString(R.string.nyalan_frame_asakusa)),
                    shadowOf(latestNotification(app)).getContentText().toString());
        } finally {
            contextService.stop();
        }
    }

    // An address in Japan with admin area 東京都, the prefecture whose frame the tests expect at
    // position 12.
    private static Address tokyo() {
        Address tokyo = new Address(Locale.JAPAN);
        tokyo.setCountryCode("JP");
        tokyo.setAdminArea("東京都");
        return tokyo;
    }

    // A GPS fix stamped with the current time; its coordinates matter little, since the Geocoder
    // shadow ignores them.
    private static Location tokyoStation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.681382);
        here.setLongitude(139.766084);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    /** The device's geocoding service: answers every location with the addresses a test gives. */
    @Implements(Geocoder.class)
    public static class GeocoderService {
        /**
         * Shared by all tests through the shadow; it starts empty, and each test that needs an
         * address sets it before the lookup happens.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reporting the service as present lets code that checks Geocoder.isPresent() go on to
            // call getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The same list is returned whatever the coordinates and maxResults.
            return answer;
        }
    }

    private static String hint() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The hint dialog puts its text in a custom title view, not in the message, so that view
        // is read.
        return ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString();
    }

    static Notification latestNotification(Application app) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ArrayList<Notification> all = new ArrayList<>(shadowOf(nm).getAllNotifications());
        // The last entry of getAllNotifications is taken as the most recent one; with no
        // notification posted, get(-1) throws.
        return all.get(all.size() - 1);
    }
}
