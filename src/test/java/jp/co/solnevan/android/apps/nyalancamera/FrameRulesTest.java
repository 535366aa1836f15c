/*
 * Pins the frame rules other code relies on. The special frame list mirrors the seven geofence
 * provider rows in _id order and ends with two rare frames. The rare frames unlock by how many
 * places are enabled. A geofence trigger unlocks its row and posts one notification per frame it
 * unlocked. The travel list ends in a disabled tile. Tests change rows only through the provider,
 * using BackupRestoreTest's helpers, and AppHost resets the SDK after each test.
 */
package jp.co.solnevan.android.apps.nyalancamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import jp.co.solnevan.android.apps.nyalancamera.adapter.PhotoFrameAdapter.PhotoFrame;
import jp.co.solnevan.android.apps.nyalancamera.adapter.SpecialNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.adapter.TravelNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.provider.GeoFenceNyalanFrames;
import jp.pp.android.sdk.entity.Trigger;
import jp.pp.android.sdk.entity.TriggerType;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the unlock jobs rest on: the provider's rows and the special frames' order and locks. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    /**
     * Runs before the Application is created, so services bind as declared.
     */
    @BeforeClass
    public static void host() {
        AppHost.services();
    }

    @After
    public void reset() throws Exception {
        AppHost.reset();
    }

    @AfterClass
    public static void stopHost() {
        AppHost.stop(null);
    }

    /**
     * Instance fields are set up for each test, so each test uses the Application Robolectric made
     * for that test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();

    @Test
    public void specialFramesFollowTheGeofenceRowsThenTheRareOnes() {
        // buildItems takes no context. It gives nine items: seven geofence frames, then two rare
        // ones.
        PhotoFrame[] items = SpecialNyalanFrameAdapter.buildItems();
        assertEquals(9, items.length);
        // element i is geofence row _id i + 1 (ProfilePassport and the dialogs rely on it)
        try (Cursor c = cr.query(GeoFenceNyalanFrames.CONTENT_URI, new String[] {"_id", "name"}, null, null, null)) {
            assertEquals(7, c.getCount());
            String[] expected = {"浅草", "新宿", "原宿", "東京", "秋葉原", "六本木", "吉祥寺"};
            // The cursor's order drives i. Row i + 1 must carry the expected name, and item i's
            // label must start with that name.
            for (int i = 0; c.moveToNext(); i++) {
                assertEquals(i + 1, c.getInt(0));
                assertEquals(expected[i], c.getString(1));
                assertTrue(items[i].mLabel.startsWith(expected[i]));
            }
        }
        assertEquals(R.string.nyalan_frame_rare1, items[7].mTitleResId);
        assertEquals(R.string.nyalan_frame_rare2, items[8].mTitleResId);
    }

    @Test
    public void rareFramesUnlockAtThreeAndSevenPlaces() {
        // The same adapter is asked after each update, so isEnabled must reflect the provider's
        // current rows, not a snapshot taken here.
        SpecialNyalanFrameAdapter adapter = new SpecialNyalanFrameAdapter(context);
        boolean[] changed = new boolean[1];
        // With a null Handler, onChange runs on the notifying thread; the flag shows that updates
        // to rows notify observers of this URI.
        cr.registerContentObserver(GeoFenceNyalanFrames.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        BackupRestoreTest.enable(cr, GeoFenceNyalanFrames.CONTENT_URI, 1);
        BackupRestoreTest.enable(cr, GeoFenceNyalanFrames.CONTENT_URI, 5);
        assertTrue(changed[0]);
        // With rows 1 and 5 enabled, only elements 0 and 4 are on, and both rare frames (elements
        // 7 and 8) stay locked.
        assertArrayEquals(new boolean[] {true, false, false, false, true, false, false, false, false}, enabled(adapter));
        // Enabling a third place unlocks rare1 at element 7, while rare2 at element 8 stays
        // locked.
        BackupRestoreTest.enable(cr, GeoFenceNyalanFrames.CONTENT_URI, 7);
        assertTrue(adapter.isEnabled(7));
        assertFalse(adapter.isEnabled(8));
        // Enabling all seven rows, some of them again, reaches seven places and unlocks rare2.
        for (int id = 1; id <= 7; id++) {
            BackupRestoreTest.enable(cr, GeoFenceNyalanFrames.CONTENT_URI, id);
        }
        assertTrue(adapter.isEnabled(8));
    }

    @Test
    public void thirdPlaceUnlockedAlsoAnnouncesRare1() {
        BackupRestoreTest.enable(cr, GeoFenceNyalanFrames.CONTENT_URI, 1);
        BackupRestoreTest.enable(cr, GeoFenceNyalanFrames.CONTENT_URI, 2);
        // Rows 1 and 2 are enabled first, so row 3 becomes the third place. Its ppid is what the
        // AREA trigger's id is matched against.
        ContentValues fence = new ContentValues();
        fence.put("ppid", "fence-3");
        cr.update(GeoFenceNyalanFrames.CONTENT_URI, fence, "_id = 3", null);
        Trigger trigger = new Trigger(TriggerType.AREA);
        trigger.setTriggerId("fence-3");

        // Each call uses a new ProfilePassport instance with the same trigger.
        new ProfilePassport(context).onGeoFenceTrigger(trigger);
        new ProfilePassport(context).onGeoFenceTrigger(trigger); // the same fence again unlocks nothing more

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only two notifications exist after both calls. getNotification looks them up by
        // notification id, which here is each frame's drawable resource id.
        assertEquals(2, shadowOf(nm).size());
        // each notification opens the app with its own frame's label
        assertEquals("原宿", label(shadowOf(nm).getNotification(R.drawable.ic_nyalan_frame_harajyuku_normal)));
        assertEquals("俊介くん×にゃらん1", label(shadowOf(nm).getNotification(R.drawable.ic_nyalan_frame_rare1_normal)));
        // After the trigger, row 3 is enabled and its ppid column is null.
        try (Cursor c = cr.query(GeoFenceNyalanFrames.CONTENT_URI, new String[] {"enabled", "ppid"}, "_id = 3", null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            assertTrue(c.isNull(1));
        }
    }

    @Test
    public void comingSoonTileIsListedButDisabled() {
        // Seven entries: the first is selectable, and the last is the coming-soon tile, listed but
        // not selectable.
        TravelNyalanFrameAdapter adapter = new TravelNyalanFrameAdapter(context);
        assertEquals(7, adapter.getCount());
        assertTrue(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(6));
        assertEquals(R.string.nyalan_frame_coming_soon, adapter.getItem(6).mTitleResId);
    }

    /**
     * Reads the frame label extra from the Intent held by the notification's content
     * PendingIntent.
     */
    private static String label(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notification_frame_label");
    }

    /**
     * Collects isEnabled for every position, so the whole list can be checked in one assertion.
     */
    private static boolean[] enabled(SpecialNyalanFrameAdapter adapter) {
        boolean[] result = new boolean[adapter.getCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = adapter.isEnabled(i);
        }
        return result;
    }
}
