/*
 * Drives content notifications through PushContentTriggerTest.trigger after storing a server
 * configuration with configure, then checks how many notifications were posted, the stored notice
 * count and each content's display record. setUp registers the app's package in
 * ContentTriggerStore and runs one configuration fetch, so each configure call writes over a
 * configuration already stored. tearDown resets the process-wide singletons through
 * PushTestSupport.reset, so records and counts do not carry into the next test. Within a test,
 * configure is called again between triggers, and the records left by earlier triggers stay in
 * force.
 */
package jp.pp.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import jp.pp.android.tccm.data.ContentTriggerStore;

/**
 * The rules a content notification passes: quiet hours, the daily maximum, the interval between
 * two notifications of one content and its own limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushRulesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContentTriggerStore.register(app, "pink", app.getPackageName(), "1");
        // A configuration is fetched and stored once up front; configure then overwrites the rule
        // fields on top of it.
        new PushConfigLoader.ConfigurationTask(app, 0).fetch();
    }

    @After
    public void tearDown() {
        PushTestSupport.reset();
    }

    /** Stores a server configuration as the hourly batch does. */
    private void configure(int maxNotice, int intervalMinutes, int limit, String ngStart, String ngEnd) {
        // The getter is built without a source and filled by hand, so the rule values come from
        // the test rather than from a server reply.
        PushConfigGetter config = new PushConfigGetter(null);
        config.maxNoticeCount = maxNotice;
        config.pushIntervalTime = intervalMinutes;
        config.pushLimit = limit;
        config.ngStartTime = ngStart;
        config.ngEndTime = ngEnd;
        // apply stores the configuration for the app; the last two arguments are 0 and false in
        // every call here.
        PushConfigLoader.apply(app, config, 0, false);
    }

    private ShadowNotificationManager notifications() {
        // Robolectric's shadow keeps each notification posted to the manager, so size() counts
        // what the rules let through.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String hhmm(long offsetMillis) {
        // Formats the wall clock shifted by offsetMillis as HH:mm; for example, an offset of
        // -3600000 at 14:30 gives 13:30. ENGLISH keeps the digits ASCII whatever the default
        // locale is.
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    @Test
    public void quietHoursHoldNotificationsBack() {
        // The quiet window runs from one hour ago to one hour ahead, so the current time falls
        // inside it; at 10:00 the window is 09:00 to 11:00.
        configure(0, 0, 0, hhmm(-3600000L), hhmm(3600000L));
        PushContentTriggerTest.trigger(app, PushContentTriggerTest.content("q1", 0, "Quiet", "x"));
        assertEquals(0, notifications().size());
        // A notification held back by quiet hours leaves no display record for q1.
        assertNull(PastActionFilter.findRecord(app, "q1"));

        // Outside the window the same content is shown.
        configure(0, 0, 0, hhmm(3600000L), hhmm(2 * 3600000L));
        // The window now starts one hour ahead and ends two hours ahead, so the current time lies
        // outside it.
        PushContentTriggerTest.trigger(app, PushContentTriggerTest.content("q1", 0, "Quiet", "x"));
        assertEquals(1, notifications().size());
    }

    @Test
    public void dailyMaximumStopsFurtherNotifications() {
        // Sets a daily maximum of 1 with no interval and no limit; NONE is passed for both
        // quiet-hour ends in each test where quiet hours must not hold anything back.
        configure(1, 0, 0, "NONE", "NONE");
        // Two distinct contents arrive in one call, and only one of them fits under the maximum.
        PushContentTriggerTest.trigger(app, PushContentTriggerTest.content("m1", 0, "One", "x"),
                PushContentTriggerTest.content("m2", 0, "Two", "y"));
        assertEquals(1, notifications().size());
        // The stored configuration counts the notices shown, and here that count has reached the
        // maximum of 1.
        assertEquals(1, PushConfigLoader.load(app).noticeCount);

        // A later call with new content is still blocked, because the count persists in the stored
        // configuration between triggers.
        PushContentTriggerTest.trigger(app, PushContentTriggerTest.content("m3", 0, "Three", "z"));
        assertEquals(1, notifications().size());
    }

    @Test
    public void sameContentWaitsForItsIntervalAndStopsAtItsLimit() {
        // Sets a 30-minute interval; the second trigger of r1 comes at once, well inside it.
        configure(0, 30, 0, "NONE", "NONE");
        PushContentTriggerTest.trigger(app, PushContentTriggerTest.content("r1", 0, "Again", "x"));
        PushContentTriggerTest.trigger(app, PushContentTriggerTest.content("r1", 0, "Again", "x"));
        assertEquals(1, PastActionFilter.findRecord(app, "r1").displayCount);

        // Without an interval it is shown again, until its limit of 2 is reached.
        configure(0, 0, 2, "NONE", "NONE");
        // The record from the earlier calls carries over, so with interval 0 this trigger shows r1
        // a second time and reaches the limit of 2.
        PushContentTriggerTest.trigger(app, PushContentTriggerTest.content("r1", 0, "Again", "x"));
        assertEquals(2, PastActionFilter.findRecord(app, "r1").displayCount);
        // At the limit the call changes nothing, and the count stays at 2.
        PushContentTriggerTest.trigger(app, PushContentTriggerTest.content("r1", 0, "Again", "x"));
        assertEquals(2, PastActionFilter.findRecord(app, "r1").displayCount);
        // The notification is looked up by the content id as tag and the record's notification id,
        // so shown content is posted under that pair.
        assertNotNull(notifications().getNotification("r1", PastActionFilter.findRecord(app, "r1").notificationId));
    }
}
