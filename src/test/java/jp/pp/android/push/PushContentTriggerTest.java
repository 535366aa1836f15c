/*
 * Sends content triggers through MessageSender.sendContents, hands the resulting broadcast to
 * PPPushBroadcastReceiver, and checks what the push side builds from it. setUp registers the app's
 * package under PC_ID before each test, and tearDown resets shared state through PushTestSupport.
 * The notification test first stores a clickable content row, so the tap can resolve a URL. The
 * popup test follows the scheduled popup alarm into DialogActivity and then into PPPushService.
 * The history test opens PPPushContentListActivity over the contents just sent. View ids are
 * looked up by name with ResourceHelper under the jp.pp.android.push package.
 */
package jp.pp.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import jp.pp.android.tccm.content.db.ContentDbHelper;
import jp.pp.android.tccm.content.model.ContentInfo;
import jp.pp.android.tccm.data.ContentTriggerStore;
import jp.pp.android.tccm.util.MessageSender;

/**
 * Content triggers as the SDK sends them (MessageSender.sendContents, a PPSDK_ACTION broadcast)
 * reaching PPPushBroadcastReceiver: notification, popup, tap, history list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushContentTriggerTest {

    private static final String PC_ID = "pink";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContentTriggerStore.register(app, PC_ID, app.getPackageName(), "1");
    }

    @After
    public void tearDown() {
        PushTestSupport.reset();
    }

    /**
     * The title goes in displayText4 and the detail in displayText1. In these tests, pushSetting 0
     * gives a plain notification, and 1 also schedules a popup.
     */
    static ContentInfo content(String id, int pushSetting, String title, String detail) {
        ContentInfo c = new ContentInfo();
        c.contentId = id;
        c.displayText4 = title;
        c.displayText1 = detail;
        c.pushSetting = pushSetting;
        return c;
    }

    /** Sends the contents as the SDK does and hands the broadcast to the push receiver. */
    static void trigger(Context app, ContentInfo... contents) {
        ArrayList<ContentInfo> list = new ArrayList<ContentInfo>();
        for (ContentInfo c : contents) {
            list.add(c);
        }
        // The last recorded broadcast is the one sendContents has just sent, and it is handed to a
        // new receiver directly.
        MessageSender.sendContents(app, list, app.getPackageName());
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        new PPPushBroadcastReceiver().onReceive(app, sent.get(sent.size() - 1));
    }

    /** The stored content the click resolves to (as content extraction stores it). */
    private void storeContent(String contentId, String url) {
        SQLiteDatabase db = ContentDbHelper.getInstance(app).getWritableDatabase();
        ContentValues values = new ContentValues();
        Cursor c = db.rawQuery("PRAGMA table_info(content_status)", null);
        while (c.moveToNext()) {
            if (c.getInt(3) == 1 && c.isNull(4) && !"_id".equals(c.getString(1))) {
                values.put(c.getString(1), "1");
            }
        }
        c.close();
        // The columns that the click needs are written after the filler, so they replace any "1"
        // put there.
        values.put("_content_id", contentId);
        values.put("_pc_id", PC_ID);
        values.put("_after_click_kind", "1");
        values.put("_after_click_argument", url);
        db.insertOrThrow("content_status", null, values);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void contentTriggerPostsNotificationAndTapOpensUrl() throws Exception {
        storeContent("c1", "https://example.com/c1");
        trigger(app, content("c1", 0, "Sale", "Today only"));

        // The notification is looked up with the content id as its tag and 1 as its id.
        Notification n = notifications().getNotification("c1", 1);
        assertNotNull(n);
        assertEquals("Sale", shadowOf(n).getContentTitle().toString());
        assertEquals("Today only", shadowOf(n).getContentText().toString());

        // The tap: the notification's intent starts PPPushService, which opens the URL.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The saved intent behind contentIntent is started in PPPushService by hand, as a tap
        // would deliver it.
        Robolectric.buildService(PPPushService.class, tap).create().startCommand(0, 1);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/c1", view.getDataString());
        // The tap is also recorded: the past-action record for c1 has a click count of 1.
        assertEquals(1, PastActionFilter.findRecord(app, "c1").clickCount);
    }

    @Test
    public void popupContentShowsDialogActivityWhoseViewButtonStartsPushService() {
        trigger(app, content("c2", 1, "Coupon", "10% off"));
        // A popup content still posts its notification.
        assertNotNull(notifications().getNotification("c2", 1));

        // The popup alarm fires the PPSDK_ACTION broadcast PopupManager scheduled.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(android.app.AlarmManager.class));
        // The next scheduled alarm is the popup's, and its saved broadcast goes straight to the
        // receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        new PPPushBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), popup.getComponent().getClassName());
        // setup() takes the activity through its lifecycle, which shows the dialog that
        // ShadowDialog.getLatestDialog returns.
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, popup).setup().get();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        int titleId = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_custom_dialog_title");
        assertEquals("Coupon", ((TextView) dialog.findViewById(titleId)).getText().toString());

        // Pressing the set button must start PPPushService with content_id c2 and leave the
        // activity finishing.
        int setId = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_custom_dialog_set");
        ((Button) dialog.findViewById(setId)).performClick();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(PPPushService.class.getName(), service.getComponent().getClassName());
        assertEquals("c2", service.getStringExtra("content_id"));
        assertTrue(activity.isFinishing());

        // a sticky restart brings the service no intent, and it stops
        PPPushService restarted = Robolectric.buildService(PPPushService.class).create().get();
        // A null intent is the sticky-restart case, and the service must stop itself.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void historyListShowsPastPushes() {
        trigger(app, content("c3", 0, "First", "one"), content("c4", 0, "Second", "two"));

        PPPushContentListActivity activity = Robolectric.buildActivity(PPPushContentListActivity.class).setup().get();
        int listId = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_content_list_lv");
        ListView list = (ListView) activity.findViewById(listId);
        // The adapter count includes the header views, so they are subtracted; with two contents
        // sent, two rows remain.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        int noContentId = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_content_nocontent_tv");
        assertEquals(android.view.View.GONE, activity.findViewById(noContentId).getVisibility());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            // Items are read at positions 1 and 2, skipping position 0 ahead of the content rows.
            titles.add(((PPPushContentListActivity.ContentItem) list.getAdapter().getItem(i + 1)).title);
        }
        assertTrue(titles.contains("First") && titles.contains("Second"));

        // an unread row reads on the list's background
        int titleId = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_content_list_row_title_tv");
        TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(titleId);
        TypedValue background = new TypedValue();
        // With resolveRefs true, resolveAttribute follows references down to the theme's colour
        // value in data.
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        double text = Color.luminance(title.getCurrentTextColor());
        double back = Color.luminance(background.data);
        // The ratio is the WCAG contrast ratio of the two relative luminances, with 4.5 as the
        // bar. Black on white, for example, gives (1 + 0.05) / (0 + 0.05) = 21.
        assertTrue((Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05) >= 4.5);
    }
}
