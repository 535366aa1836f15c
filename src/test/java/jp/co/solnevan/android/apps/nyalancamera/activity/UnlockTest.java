package jp.co.solnevan.android.apps.nyalancamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.android.apps.nyalancamera.AppHost;
import jp.co.solnevan.android.apps.nyalancamera.R;
import jp.co.solnevan.android.apps.nyalancamera.adapter.SpecialNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.provider.GeoFenceNyalanFrames;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServer;

/** Jobs: a locked frame opens its unlock hint; a location in a prefecture unlocks its frame; an SDK trigger unlocks a place frame. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UnlockTest.GeocoderService.class, Screens.PlatformDialogs.class})
public class UnlockTest {

    private static StubServer server;

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.start(AppHost.settings("", "", ""));
    }

    @After
    public void reset() throws Exception {
        AppHost.reset();
    }

    @AfterClass
    public static void stopHost() {
        server.stop();
    }

    @Test
    public void lockedFramesOpenTheirUnlockHint() {
        Screens.twoCameras();
        Application app = RuntimeEnvironment.getApplication();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.switchFrame).performClick();
        Screens.settle();
        View asakusa = camera.mSpecialFrameListView.getChildAt(0);
        assertFalse(asakusa.isEnabled());
        Screens.tapItem(camera.mSpecialFrameListView, 0);
        assertEquals(app.getString(R.string.locked_nyalan_frame, app.getString(R.string.nyalan_frame_asakusa)), hint());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.tapItem(camera.mSpecialFrameListView, 8);
        assertEquals(app.getString(R.string.locked_rare2_frame), hint());
    }

    @Test
    public void aLocationInAPrefectureUnlocksItsFrame() {
        Screens.twoCameras();
        Application app = RuntimeEnvironment.getApplication();
        Address tokyo = new Address(Locale.JAPAN);
        tokyo.setCountryCode("JP");
        tokyo.setAdminArea("東京都");
        GeocoderService.answer = Collections.singletonList(tokyo);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(View.GONE, camera.mJapanesePrefecturesFrameListView.getVisibility());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.681382);
        here.setLongitude(139.766084);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        ShadowLooper.idleMainLooper();

        assertTrue(camera.mJapanesePrefecturesFrameAdapter.isEnabled(12)); // 東京, _id 13
        assertEquals(View.VISIBLE, camera.mJapanesePrefecturesFrameListView.getVisibility());
        Notification notification = latestNotification(app);
        assertEquals(app.getString(R.string.unlock_nyalan_frame, app.getString(R.string.nyalan_frame_tokyo)),
                shadowOf(notification).getContentText().toString());
    }

    @Test
    public void aGeofenceTriggerFromTheSdkUnlocksItsFrameWithANotificationThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the first start registers one area trigger a locked place with the SDK
        assertTrue(AppHost.runUntil(() -> ppid(app) != null));
        String ppid = ppid(app);

        ArrayList<String> ids = new ArrayList<>(Collections.singletonList(ppid));
        app.sendBroadcast(new Intent("jp.pp.android.PPSDK_ACTION").setPackage(app.getPackageName())
                .putExtra("intent_kind", "SATISFY_APP_TRIGGER_CONDITION").putStringArrayListExtra("trigger_id_list", ids));
        assertTrue(AppHost.runUntil(() -> ppid(app) == null));
        assertTrue(new SpecialNyalanFrameAdapter(app).isEnabled(0));
        Notification notification = latestNotification(app);
        assertEquals(app.getString(R.string.unlock_nyalan_frame, app.getString(R.string.nyalan_frame_asakusa)),
                shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("浅草", opens.getStringExtra("notification_frame_label"));
    }

    private static String ppid(Application app) {
        try (Cursor c = app.getContentResolver().query(GeoFenceNyalanFrames.CONTENT_URI, new String[] {"ppid"}, "_id = 1", null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The device's geocoding service: answers every location with the addresses a test gives. */
    @Implements(Geocoder.class)
    public static class GeocoderService {
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    private static String hint() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString();
    }

    static Notification latestNotification(Application app) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ArrayList<Notification> all = new ArrayList<>(shadowOf(nm).getAllNotifications());
        return all.get(all.size() - 1);
    }
}
