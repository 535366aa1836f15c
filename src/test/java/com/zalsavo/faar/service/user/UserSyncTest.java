/*
 * Covers syncing the user's time zone and deleting the user against the test server. Before each
 * test an application and a user with id 5 are stored, so start finds both. Time-zone sync is
 * driven first by firing the daily job alarm and then by a zone-change broadcast, and each sync is
 * expected to update the context store and send one PUT with the zone in its headers. Deletion
 * goes through a helper that blocks until the callback answers, and is checked for the request
 * count and for the user, application and job alarms it must clear.
 */
package com.zalsavo.faar.service.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.sun.net.httpserver.Headers;
import com.dorrizo.usercontext.store.ContextStore;
import com.zalsavo.faar.FaarTestSupport;
import com.zalsavo.faar.json.ProtocolMapperFactory;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.ServiceFacade;
import com.zalsavo.faar.service.common.JsonService;
import com.zalsavo.faar.service.user.data.UserStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/** The user's time zone is synced (daily and on a zone change) and the user is deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class UserSyncTest {
    private FaarTestSupport support;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // TimeZone.setDefault changes the whole JVM, so the zone in force before the test is saved
        // here and restored in tearDown to keep it from leaking into later tests.
        zone = TimeZone.getDefault();
        support = new FaarTestSupport();
        support.storeApplication();
        User user = new User();
        user.setId(5L);
        // The user is saved directly in the store before start, so the services begin with a
        // registered user.
        new UserStore(support.context, new JsonService(ProtocolMapperFactory.create())).saveUser(user);
    }

    @After
    public void tearDown() {
        support.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void theTimeZoneIsSyncedByTheDailyJobAndOnAZoneChange() {
        support.start();
        ContextStore store = new ContextStore(support.context);
        // The zone is changed after start, so only the fired job can carry it to the server.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));

        // Firing the job alarm runs the daily sync at once instead of waiting a day.
        support.fire(support.jobAlarm("UserSyncJob"));
        FaarTestSupport.await("the time zone sync", () -> "Asia/Tokyo".equals(store.getTimeZone()));
        assertEquals(1, support.requests("PUT", "user/timezone"));
        // The zone and platform travel as request headers, and the PUT is counted exactly once.
        Headers sent = support.lastRequest("PUT", "user/timezone").headers;
        assertEquals("Asia/Tokyo", sent.getFirst("X-Client-Timezone"));
        assertEquals("android", sent.getFirst("X-Client-Platform"));

        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        // The zone-change broadcast alone must start a second sync, raising the PUT count to 2.
        support.context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        FaarTestSupport.await("the new time zone", () -> "Europe/Paris".equals(store.getTimeZone()));
        assertEquals(2, support.requests("PUT", "user/timezone"));
        assertEquals("Europe/Paris", support.lastRequest("PUT", "user/timezone").headers.getFirst("X-Client-Timezone"));
    }

    /**
     * Deletes the user and blocks until the callback answers. The outcome starts at -1 for
     * pending, becomes 0 on success, and becomes the error code on failure.
     */
    private int delete(ServiceFacade facade) {
        AtomicInteger outcome = new AtomicInteger(-1);
        facade.getUserService().deleteUser(new ResultCallback<Void>() {
            @Override
            public void success(Void result) {
                outcome.set(0);
            }

            @Override
            public void failure(int errorCode, String message) {
                outcome.set(errorCode);
            }
        });
        FaarTestSupport.await("the deletion", () -> outcome.get() != -1);
        return outcome.get();
    }

    @Test
    public void aDeletedUserLeavesNoUserApplicationOrJobs() {
        ServiceFacade facade = support.start();
        assertTrue(facade.getUserApplicationProcessor().hasApplication());

        assertEquals(0, delete(facade));

        assertEquals(1, support.requests("DELETE", "user"));
        assertNull(facade.getUserService().getUser());
        assertFalse(facade.getUserApplicationProcessor().hasApplication());
        // Deletion must also cancel the user jobs' alarms, not only clear the stored user and
        // application.
        assertNull(support.jobAlarm("UploadClientLogsJob"));
        assertNull(support.jobAlarm("UserSyncJob"));
    }

    @Test
    public void aUserTheServerNoLongerKnowsCountsAsDeleted() {
        // Removing the user resource makes the test server not know the user; the delete must
        // still report success and clear the local user.
        new File(support.root, "service/rest/v4/user/index").delete();
        ServiceFacade facade = support.start();
        assertEquals(0, delete(facade));
        assertNull(facade.getUserService().getUser());

        // without a user nothing is sent
        assertEquals(ContextConnectorError.NOT_REGISTERED_ERROR.getErrorCode(), delete(facade));
        assertEquals(1, support.requests("DELETE", "user"));
    }
}
