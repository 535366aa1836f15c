/*
 * Tests two rules directly, without building the facade. UserRequestThrottle allows at most three
 * user requests in six hours, with request times kept in ContextStore so a new throttle over the
 * same store sees them. TimeTriggerScheduler takes the cached time triggers, gives those of the
 * coming day an alarm, keeps later ones cached and drops past ones. The support object is only
 * needed for its context and alarm shadow.
 */
package com.zalsavo.faar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrizo.usercontext.store.ContextStore;
import com.zalsavo.faar.FaarTestSupport;
import com.zalsavo.faar.json.ProtocolMapperFactory;
import com.zalsavo.faar.protocol.content.ContentTimeTrigger;
import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.common.JsonService;
import com.zalsavo.faar.service.content.AlarmScheduler;
import com.zalsavo.faar.service.content.TimeTriggerCache;
import com.zalsavo.faar.service.content.TimeTriggerScheduler;
import com.zalsavo.faar.service.user.UserRequestThrottle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The rules the jobs rest on: request throttling and which time triggers get an alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class FaarRulesTest {
    private FaarTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new FaarTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void atMostThreeUserRequestsInSixHoursEvenAcrossRestarts() {
        ContextStore store = new ContextStore(support.context);
        // Each allowRequest that returns true counts as a request, so the fourth within the window
        // is refused.
        UserRequestThrottle throttle = new UserRequestThrottle(store, new Defaults());
        assertTrue(throttle.allowRequest());
        assertTrue(throttle.allowRequest());
        assertTrue(throttle.allowRequest());
        assertFalse(throttle.allowRequest());
        // A new throttle over the same store is still refused, since the request times live in the
        // store.
        assertFalse(new UserRequestThrottle(store, new Defaults()).allowRequest());

        // requests older than six hours no longer count
        store.setRequestTimes(new ArrayList<Long>(Arrays.asList(System.currentTimeMillis() - 7 * 3600000L,
                System.currentTimeMillis() - 7 * 3600000L, System.currentTimeMillis() - 7 * 3600000L)));
        // Three times, each 7 * 3600000 = 25200000 ms ago, all fall outside the six-hour window,
        // so a request is allowed again.
        assertTrue(new UserRequestThrottle(store, new Defaults()).allowRequest());
    }

    /**
     * Builds a trigger at now plus the given hours, keeping minutes and dropping seconds. Calendar
     * months are zero-based and passed on as read. Example: at 10:15 with hoursFromNow 3, the
     * trigger is set for 13:15 the same day.
     */
    private static ContentTimeTrigger trigger(String campaign, int hoursFromNow) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, hoursFromNow);
        ContentTimeTrigger trigger = new ContentTimeTrigger();
        trigger.setCampaignId(campaign);
        trigger.setYear(at.get(Calendar.YEAR));
        trigger.setMonth(at.get(Calendar.MONTH));
        trigger.setDayOfMonth(at.get(Calendar.DAY_OF_MONTH));
        trigger.setHour(at.get(Calendar.HOUR_OF_DAY));
        trigger.setMinute(at.get(Calendar.MINUTE));
        return trigger;
    }

    @Test
    public void triggersOfTheNextDayGetAnAlarmLaterOnesWaitAndPastOnesAreDropped() {
        // A fresh cache is filled here, holding only these three triggers.
        TimeTriggerCache cache = new TimeTriggerCache();
        // Minus 2 hours is past, plus 3 lies within the coming day, and plus 30 lies beyond it.
        cache.saveTimeTriggers(Arrays.asList(trigger("past", -2), trigger("soon", 3), trigger("later", 30)));
        new TimeTriggerScheduler(new AlarmScheduler(support.context, new JsonService(ProtocolMapperFactory.create())),
                cache, new Defaults()).schedulePendingTriggers();

        List<ContentTimeTrigger> left = cache.getTimeTriggers();
        // Only the trigger beyond the coming day stays cached; the past and the scheduled ones are
        // removed.
        assertEquals(1, left.size());
        assertEquals("later", left.get(0).getCampaignId());
        assertEquals(1, support.alarms().getScheduledAlarms().size());
        // The one alarm's intent carries the trigger as JSON in the CONTENT_TIME_EVENT extra,
        // checked for the "soon" campaign id.
        String scheduled = org.robolectric.Shadows.shadowOf(support.alarms().getScheduledAlarms().get(0).operation)
                .getSavedIntent().getStringExtra("CONTENT_TIME_EVENT");
        assertTrue(scheduled, scheduled.contains("\"campaignId\":\"soon\""));
    }
}
