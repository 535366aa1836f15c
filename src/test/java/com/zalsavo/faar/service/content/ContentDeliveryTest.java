/*
 * Checks that content from three sources, a time-trigger alarm, an arrival at a place and a push
 * broadcast, reaches both an event observer and a context listener registered on the content
 * service. Each test stores an application before starting, so the services start with one already
 * present. The private start method then registers the two recorders. Each recorded item is
 * checked for its type, its event time or place, and the content descriptors carried with it, and
 * the count of requests the test server saw is checked where one is expected.
 */
package com.zalsavo.faar.service.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.dorrizo.usercontext.context.android.manager.api.ContextListener;
import com.dorrizo.usercontext.protocol.ContentEvent;
import com.zalsavo.faar.FaarTestSupport;
import com.zalsavo.faar.protocol.content.EventContent;
import com.zalsavo.faar.service.Observer;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.ServiceFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Content reaches the context listeners and observers for time triggers, place arrivals and pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class ContentDeliveryTest {
    private FaarTestSupport support;
    private ServiceFacade facade;
    /**
     * Both recorders use CopyOnWriteArrayList so the test thread can poll and read them while
     * callbacks add to them from whichever thread delivers.
     */
    private final List<EventContent> delivered = new CopyOnWriteArrayList<EventContent>();
    private final List<ContentEvent> published = new CopyOnWriteArrayList<ContentEvent>();
    /**
     * Records each delivered EventContent in arrival order; tests read index 0 as the first
     * delivery.
     */
    private final Observer<EventContent> observer = new Observer<EventContent>() {
        @Override
        public void notify(EventContent content) {
            delivered.add(content);
        }
    };
    /**
     * Records each ContentEvent published to context listeners, in arrival order.
     */
    private final ContextListener contextListener = new ContextListener() {
        @Override
        public void onContentEvent(ContentEvent event) {
            published.add(event);
        }
    };

    @Before
    public void setUp() throws Exception {
        support = new FaarTestSupport();
        // Stored before start so the services find an application at once.
        support.storeApplication();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Both listeners are attached right after start and before any test action, so no content
     * produced by the test is missed.
     */
    private void start() {
        facade = support.start();
        facade.getContentService().addEventListener(observer);
        facade.getContentService().addContextListener(contextListener);
    }

    @Test
    public void timeTriggersAreLoadedScheduledAndFetchTheirContentAtTheirTime() throws Exception {
        // The trigger is set two hours ahead so its alarm lies in the future and nothing is
        // delivered before the test fires it.
        Calendar in2Hours = Calendar.getInstance();
        in2Hours.add(Calendar.HOUR_OF_DAY, 2);
        // Calendar.MONTH is zero-based and is sent unchanged, so a trigger in March goes out as
        // month 2. Seconds and milliseconds are not sent, which is why the alarm is compared with
        // a tolerance below.
        support.serve("content/search/timetriggers", "[{\"organizationId\":100,\"campaignId\":\"campaign-time-1\","
                + "\"year\":" + in2Hours.get(Calendar.YEAR) + ",\"month\":" + in2Hours.get(Calendar.MONTH)
                + ",\"dayOfMonth\":" + in2Hours.get(Calendar.DAY_OF_MONTH) + ",\"hour\":"
                + in2Hours.get(Calendar.HOUR_OF_DAY) + ",\"minute\":" + in2Hours.get(Calendar.MINUTE) + "}]");
        start();
        AtomicBoolean loaded = new AtomicBoolean();
        // The failure callback is empty, so a failed refresh shows up as the await below timing
        // out.
        facade.getContentRefresher().refresh(new ResultCallback<Void>() {
            @Override
            public void success(Void result) {
                loaded.set(true);
            }

            @Override
            public void failure(int errorCode, String message) {
            }
        });
        FaarTestSupport.await("the time triggers", loaded::get);
        // The time trigger's alarm is looked up by its intent action.
        ShadowAlarmManager.ScheduledAlarm alarm = support.alarm(".com.zalsavo.faar.GET_CONTENT", null, null);
        assertNotNull(alarm);
        // The trigger drops seconds and milliseconds: for a target of 10:15:42.500 the alarm is
        // set for 10:15:00, 42500 ms early, which is within the 60000 ms allowed.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - in2Hours.getTimeInMillis()) < 60000);
        assertTrue(delivered.isEmpty());

        // Firing the alarm is what makes the service fetch the time content; until then delivered
        // stays empty.
        support.fire(alarm);

        FaarTestSupport.await("the time content", () -> !delivered.isEmpty());
        EventContent content = delivered.get(0);
        assertEquals("TIME", content.getType());
        // The event time is the alarm's scheduled trigger time, not the moment it was fired.
        assertEquals(Long.valueOf(alarm.getTriggerAtMs()), content.getEventTime());
        assertEquals("time-content-1", content.getContentDescriptors().get(0).getUuid());
        // Exactly one time-event search is sent per fired alarm.
        assertEquals(1, support.requests("POST", "content/search/timeevent"));
        assertEquals("TIME", published.get(0).getType());
    }

    @Test
    public void anArrivalAtAPlaceFetchesThePlaceContent() {
        // The network provider is enabled before start because the arrival fix below is simulated
        // on that provider.
        LocationManager locations = (LocationManager) support.context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        start();
        AtomicBoolean fetched = new AtomicBoolean();
        facade.getPlaceService().fetchPlaces(new ResultCallback<List<com.zalsavo.faar.protocol.OrganizationPlace>>() {
            @Override
            public void success(List<com.zalsavo.faar.protocol.OrganizationPlace> places) {
                fetched.set(true);
            }

            @Override
            public void failure(int errorCode, String message) {
            }
        });
        // Places must be loaded before the fix is simulated, or the fix has no fence to match.
        FaarTestSupport.await("the places", fetched::get);

        // 50 m from the station square (a 150 m circle)
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // Accuracy 10 m sits well inside the margin between the 50 m offset and the 150 m circle.
        fix.setLatitude(35.6808);
        fix.setLongitude(139.7671);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);

        // The arrival both adds an AT event to the campaign service and triggers exactly one
        // content search for place 7.
        FaarTestSupport.await("the place content", () -> !delivered.isEmpty());
        EventContent content = delivered.get(0);
        assertEquals("PLACE", content.getType());
        assertEquals(Long.valueOf(7), content.getPlaceId());
        assertEquals("place-content-1", content.getContentDescriptors().get(0).getUuid());
        assertEquals("AT", facade.getCampaignService().getEvents().get(0).getType());
        assertEquals(1, support.requests("POST", "content/search"));
    }

    @Test
    public void anInstantPushMessageBecomesContent() {
        start();
        // A push intent with type, title, description, campaign id and an extra XD attribute; the
        // test expects title, campaign id and XD to reach the content descriptor.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("NT", "IC");
        push.putExtra("TL", "A new frame");
        push.putExtra("DESC", "Open the camera to use it");
        push.putExtra("CID", "campaign-push-1");
        push.putExtra("XD", "frame:42");
        // Sent with the permission the receiver requires; idling the main looper then runs the
        // receiver, so delivery is complete before the synchronous assertions below and no await
        // is needed.
        support.context.sendBroadcast(push, "com.google.android.c2dm.permission.SEND");
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Exactly one content item and one published event: the push must not be delivered twice.
        assertEquals(1, delivered.size());
        EventContent content = delivered.get(0);
        assertEquals("PUSH", content.getType());
        assertEquals("campaign-push-1", content.getContentDescriptors().get(0).getCampaignId());
        assertEquals("A new frame", content.getContentDescriptors().get(0).getTitle());
        assertEquals("frame:42",
                content.getContentDescriptors().get(0).getContentAttributes().getAttributes().get("XD"));
        assertEquals(1, published.size());
    }
}
