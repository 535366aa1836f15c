/*
 * Tests for the service's AnalyticsService, reached by creating and binding GimbalService through
 * ContextServiceHost, which points the REST base URL at the stub server. registerUser writes a
 * user and an application straight into their stores. Logged events are then read back as JSON
 * lines from files/clientlog, and uploads are checked against the stub server's request log.
 * Events are dropped and uploads fail while no user is stored. An invalid timestamp is replaced
 * with the current time.
 */
package com.dorrizo.usercontext.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorrizo.usercontext.ContextServiceHost;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalsavo.faar.json.ProtocolMapperFactory;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.common.JsonService;
import com.zalsavo.faar.service.user.application.UserApplicationStore;
import com.zalsavo.faar.service.user.data.UserStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StubServer;

/** The service's analytics: a client event is stamped and logged, and the log uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class AnalyticsEventSenderTest {
    private ContextServiceHost host;
    private File log;

    @Before
    public void setUp() throws Exception {
        host = new ContextServiceHost();
        // The service writes its event log to this path; the tests read and check it.
        log = new File(host.app.getFilesDir(), "clientlog");
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    // a registered user (id 7) of organization 100, as after the first start
    private void registerUser() {
        User user = new User();
        user.setId(7L);
        // Id 7 shows up later as the string "7" in logged events and as user_id=7 in the upload.
        new UserStore(host.app, new JsonService(ProtocolMapperFactory.create())).saveUser(user);
        UserApplication application = new UserApplication();
        application.setApplicationId(1L);
        application.setOrganizationId(100L);
        application.setValid(true);
        // One valid application of organization 100; its id shows up as the ORGANIZATION_ID
        // attribute "100".
        new UserApplicationStore(host.app).setApplications(Collections.singletonList(application));
    }

    private UserContextServices services() {
        // host.create builds and creates the service; its binder is the UserContextServices
        // facade.
        return (UserContextServices) host.create(host.intent).onBind(host.intent);
    }

    /** Starts an upload of the log; the result is the uploaded URL, or "failed " and the error code. */
    private static AtomicReference<String> upload(AnalyticsService analytics) {
        // Stays null until a callback runs, so callers can wait on it or read it straight away.
        final AtomicReference<String> result = new AtomicReference<String>();
        analytics.uploadLogFile(new ResultCallback<String>() {
            @Override
            public void success(String url) {
                result.set(url);
            }

            @Override
            public void failure(int errorCode, String message) {
                // The error code is kept so a test can compare it, for example "failed 10001".
                result.set("failed " + errorCode);
            }
        });
        return result;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> loggedEvent() throws Exception {
        List<String> lines = Files.readAllLines(log.toPath());
        // Exactly one line means exactly one event was written.
        assertEquals(1, lines.size());
        // Read into a plain Map, so values are compared as they appear in the JSON, with ids as
        // strings.
        return new ObjectMapper().readValue(lines.get(0), Map.class);
    }

    @Test
    public void logsAStampedClientEventAndUploadsTheLog() throws Exception {
        registerUser();
        AnalyticsService analytics = services().getAnalyticsService();
        ClientEvent event = new ClientEvent();
        event.setType("APP_OPENED");
        // A timestamp made only of digits is logged unchanged.
        event.setTimestamp("1700000000000");
        analytics.logClientEvent(event);

        Map<String, Object> logged = loggedEvent();
        assertEquals("APP_OPENED", logged.get("type"));
        // userId is not set on the event; it comes from the stored user.
        assertEquals("7", logged.get("userId"));
        assertEquals("1700000000000", logged.get("timestamp"));
        Map<String, String> attributes = (Map<String, String>) logged.get("attributes");
        assertEquals("100", attributes.get("ORGANIZATION_ID"));
        assertEquals("YOUR_APP_KEY", attributes.get("IDENTIFIER"));

        final AtomicReference<String> uploaded = upload(analytics);
        // await runs the main looper while the upload completes on another thread.
        ContextServiceHost.await("the upload", () -> uploaded.get() != null);
        assertTrue(uploaded.get(), uploaded.get().endsWith("analytics/clientlogfile?user_id=7"));
        StubServer.Request upload = null;
        // Goes through every logged request; the last one with the upload path is kept.
        for (StubServer.Request request : host.server.requests) {
            if (request.path.equals("/service/rest/v4/analytics/clientlogfile")) {
                upload = request;
            }
        }
        assertNotNull(upload);
        assertEquals("POST", upload.method);
        assertEquals("user_id=7", upload.query);
        // A successful upload deletes the local log.
        assertFalse(log.exists());
    }

    @Test
    public void dropsEventsAndFailsUploadsWithoutUserAndStampsABadTimestampWithNow() throws Exception {
        // on a first start the service loads the device's user; without one, events are dropped
        final UserContextServices services = services();
        // Waits until the service has loaded its user, so clearing afterwards is not overtaken by
        // that load.
        ContextServiceHost.await("the user", () -> services.getUserService().getUser() != null);
        new UserStore(host.app, new JsonService(ProtocolMapperFactory.create())).clear();
        AnalyticsService analytics = services.getAnalyticsService();
        analytics.logClientEvent(new ClientEvent());
        assertFalse("no user", log.exists());
        // an upload without a user fails, so the upload job can run again
        assertEquals("failed 10001", upload(analytics).get());

        registerUser();
        ClientEvent event = new ClientEvent();
        // "yesterday" is not a number, so the sender replaces it.
        event.setTimestamp("yesterday");
        long before = System.currentTimeMillis();
        analytics.logClientEvent(event);
        long stamped = Long.parseLong((String) loggedEvent().get("timestamp"));
        // The replacement falls between the times read just before and just after logging, so it
        // is the current time.
        assertTrue(stamped >= before && stamped <= System.currentTimeMillis());
    }

    @Test
    public void refusesEventsUntilItHasTheApplicationProcessor() {
        // The sender is built without an application processor.
        AnalyticsEventSender sender = new AnalyticsEventSender(null, null, null, null, "id");
        try {
            // Logging before a processor is set throws IllegalStateException.
            sender.logClientEvent(new ClientEvent());
            fail();
        } catch (IllegalStateException expected) {
            assertNotNull(expected.getMessage());
        }
        try {
            // A null processor is refused with IllegalArgumentException.
            sender.setUserApplicationProcessor(null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
