/*
 * Robolectric tests of when a trigger's conditions hold. Most of them step a CalendarIterator
 * through its on and off boundaries. Its constructor takes a kind (0 for absolute one-shot spans,
 * 1 for weekday codes, 2 for days of the month), the codes, the daily or absolute spans, a start
 * date and a catch window. In each of those tests next() gives the next boundary and isActive()
 * tells whether that boundary turns the condition on, and advance() then moves past it. The last
 * test joins a time condition with an area condition through TriggerRegistry, using a fake area
 * engine, and records the listener's in and out events.
 */
package jp.pp.android.tccm.timetrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.pp.android.sdk.PpSdkTestSupport;
import jp.pp.android.tccm.trigger.AreaEvent;
import jp.pp.android.tccm.trigger.AreaRegistry;
import jp.pp.android.tccm.trigger.AreaTrigger;
import jp.pp.android.tccm.trigger.ContextTrigger;
import jp.pp.android.tccm.trigger.TriggerListener;
import jp.pp.android.tccm.trigger.TriggerRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** When a trigger's conditions hold: time spans, catch windows, and time joined with area. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class TriggerWindowRulesTest {

    /**
     * One pattern is used both to parse the test inputs and to format the iterator's output, so
     * the expected strings can be written in the same form.
     */
    private static final SimpleDateFormat F = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);

    private static Date d(String s) throws Exception {
        return F.parse(s);
    }

    /**
     * Formats a boundary as "date on" or "date off", or gives null once the iterator has no
     * boundary left.
     */
    private static String next(CalendarIterator it) {
        Calendar c = it.next();
        return c == null ? null : F.format(c.getTime()) + (it.isActive() ? " on" : " off");
    }

    @Test
    public void weeklySpanOverMidnightRunsIntoTheNextDay() throws Exception {
        // 2026/12/13 is a Sunday; code "2" is Monday.
        CalendarIterator it = new CalendarIterator(1, "2", new ArrayList<String>(Arrays.asList("22:00-02:00")),
                d("2026/12/13 12:00"), d("2026/12/01 00:00"), d("2027/01/31 00:00"));
        // Starting Sunday noon, the first boundary is Monday 22:00; the span ends at Tuesday
        // 02:00, across midnight, and the next one starts a week later, Monday the 21st.
        assertEquals("2026/12/14 22:00 on", next(it));
        it.advance();
        assertEquals("2026/12/15 02:00 off", next(it));
        it.advance();
        assertEquals("2026/12/21 22:00 on", next(it));
    }

    @Test
    public void weekdaysAllDayStayOnUntilSaturday() throws Exception {
        // Codes 2 to 6 are Monday to Friday; the second span ends before the next all-day span starts.
        CalendarIterator it = new CalendarIterator(1, "2,3,4,5,6",
                new ArrayList<String>(Arrays.asList("00:00-24:00", "10:00-11:00")),
                d("2026/12/13 12:00"), d("2026/12/01 00:00"), d("2027/01/31 00:00"));
        // The all-day spans from Monday to Friday join into one stretch, and the 10:00-11:00 span
        // inside it adds no boundary, so the first off is Saturday 00:00.
        assertEquals("2026/12/14 00:00 on", next(it));
        it.advance();
        assertEquals("2026/12/19 00:00 off", next(it));
        it.advance();
        assertEquals("2026/12/21 00:00 on", next(it));
    }

    @Test
    public void oneShotSpanIsCutAtTheCatchWindow() throws Exception {
        CalendarIterator it = new CalendarIterator(0, null,
                new ArrayList<String>(Collections.singletonList("2026/12/16 10:00-2026/12/16 12:00")),
                d("2026/12/16 09:00"), d("2026/12/16 00:00"), d("2026/12/16 11:00"));
        // The 10:00-12:00 span is cut where the catch window ends at 11:00, and nothing follows
        // it.
        assertEquals("2026/12/16 10:00 on", next(it));
        it.advance();
        assertEquals("2026/12/16 11:00 off", next(it));
        it.advance();
        assertNull(it.next());
    }

    @Test
    public void startingInsideASpanGivesItsEndFirst() throws Exception {
        CalendarIterator it = new CalendarIterator(2, "16", new ArrayList<String>(Arrays.asList("10:00-12:00")),
                d("2026/12/16 10:30"), d("2026/12/01 00:00"), d("2027/02/01 00:00"));
        // Code 16 under kind 2 means the 16th of each month; starting at 10:30, inside the span,
        // gives its 12:00 end first and then the next month's 16th.
        assertEquals("2026/12/16 12:00 off", next(it));
        it.advance();
        assertEquals("2027/01/16 10:00 on", next(it));
    }

    /** An area engine that only records what it is given. */
    static final class FakeAreaEngine extends AreaRegistry {
        /**
         * Holds what the registry hands to the engine, so the test can inspect it; removeTriggers
         * does nothing.
         */
        final List<AreaTrigger> added = new ArrayList<AreaTrigger>();

        @Override
        public int getEngineType() {
            return AreaTrigger.TYPE_AREA;
        }

        @Override
        public void addTriggers(List<AreaTrigger> list) {
            added.addAll(list);
        }

        @Override
        public void removeTriggers(List<String> ids) {
        }
    }

    @Test
    public void timeAndAreaTriggerHoldsOnlyWhileBothHold() throws Exception {
        PpSdkTestSupport.resetSdk();
        Application app = RuntimeEnvironment.getApplication();
        TriggerRegistry registry = TriggerRegistry.getInstance(app);
        FakeAreaEngine engine = new FakeAreaEngine();
        registry.register(engine.getId(), engine);
        final List<String> events = new ArrayList<String>();
        // Records each event as the first trigger's id followed by " in" or " out".
        registry.setListener((triggers, in) -> events.add(triggers.get(0).getId() + (in ? " in" : " out")));

        long now = System.currentTimeMillis();
        // The trigger is valid from an hour ago to an hour ahead, and its time span runs from ten
        // minutes ago to thirty minutes ahead, so the time condition already holds.
        ContextTrigger trigger = new ContextTrigger("AT_app,t1", F.format(new Date(now - 3600000L)),
                F.format(new Date(now + 3600000L)));
        ContextTrigger.TimeSpec time = new ContextTrigger.TimeSpec();
        time.type = 0;
        time.timeSpans.add(F.format(new Date(now - 600000L)) + "-" + F.format(new Date(now + 1800000L)));
        trigger.addTimeSpec(time);
        ContextTrigger.AreaSpec area = new ContextTrigger.AreaSpec();
        area.circle = true;
        area.points = new double[] {35.68, 139.76};
        area.radius = 300;
        trigger.addAreaSpec(area);
        registry.register(Collections.singletonList(trigger));
        // No event fires at registration: the time condition holds, but the area has not been
        // entered yet.
        assertTrue(events.isEmpty());

        // Only the area part is watched, as one trigger of the area type that is also a
        // TriggerListener; type 1 has no triggers registered.
        List<AreaTrigger> watched = registry.getTriggers(AreaTrigger.TRIGGER_TYPE);
        assertEquals(1, watched.size());
        assertTrue(watched.get(0) instanceof TriggerListener);
        assertFalse(registry.getTriggers(1).iterator().hasNext());

        // The second identical area-in event adds nothing, so only one "in" is recorded.
        engine.handleEvent(new AreaEvent("AT_app,t1", true));
        engine.handleEvent(new AreaEvent("AT_app,t1", true));
        assertEquals(Collections.singletonList("AT_app,t1 in"), events);

        // Moving the clock to fifty minutes ahead passes the span's end at thirty minutes, so
        // "out" fires while the area is still entered.
        TimeEngine.getInstance(app).updateCurrentDate(new Date(now + 3000000L));
        assertEquals(Arrays.asList("AT_app,t1 in", "AT_app,t1 out"), events);
    }
}
