/*
 * Exercises the client-log upload against the StubServer fixture. setUp stores an application and
 * a user with id 5. Each test logs a client event into the clientlog file under the app's files
 * directory, triggers an upload, and waits for the POST to analytics/clientlogfile and for the
 * file to be removed. One test uploads through the job's alarm. The other calls the analytics
 * service directly three times, then checks a user-sync job still completes.
 */
package com.zalsavo.faar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrizo.usercontext.store.ContextStore;
import com.zalsavo.faar.FaarTestSupport;
import com.zalsavo.faar.json.ProtocolMapperFactory;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import stubs.StubServer;

/** A client event is logged to the client log, which the daily job uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class ClientLogsJobTest {
    private FaarTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new FaarTestSupport();
        support.storeApplication();
        User user = new User();
        user.setId(5L);
        // The saved user id 5 shows up later as the query user_id=5 and as "userId":"5" in the
        // uploaded body.
        new UserStore(support.context, new JsonService(ProtocolMapperFactory.create())).saveUser(user);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void aLoggedEventIsUploadedByTheClientLogsJob() throws Exception {
        ServiceFacade facade = support.start();
        ClientEvent event = new ClientEvent();
        event.setType("FRAME_UNLOCKED");
        facade.getAnalyticsService().logClientEvent(event);
        File log = new File(support.context.getFilesDir(), "clientlog");
        // Logging has written the file before the job runs, as this assertion made right after the
        // call shows.
        assertTrue(log.exists());

        support.fire(support.jobAlarm("UploadClientLogsJob"));

        FaarTestSupport.await("the upload", () -> support.requests("POST", "analytics/clientlogfile") == 1);
        StubServer.Request upload = support.lastRequest("POST", "analytics/clientlogfile");
        assertEquals("user_id=5", upload.query);
        byte[] body = upload.body;
        // When the body starts with the two gzip header bytes it is unzipped first; otherwise it
        // is read as plain UTF-8 text.
        if (body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        String uploaded = new String(body, StandardCharsets.UTF_8);
        assertTrue(uploaded, uploaded.contains("\"type\":\"FRAME_UNLOCKED\""));
        assertTrue(uploaded, uploaded.contains("\"userId\":\"5\""));
        // "100" is the organization id that storeApplication stored.
        assertTrue(uploaded, uploaded.contains("\"ORGANIZATION_ID\":\"100\""));
        // Removal of the log can follow the request, so it is awaited rather than asserted at
        // once.
        FaarTestSupport.await("the log to be emptied", () -> !log.exists());
        assertFalse(log.exists());
    }

    @Test
    public void uploadsLeaveTheRestClientsConnectionsFree() {
        ServiceFacade facade = support.start();
        File log = new File(support.context.getFilesDir(), "clientlog");
        // The results are ignored; each wait is on the server's request count and the log file
        // instead.
        ResultCallback<String> ignored = new ResultCallback<String>() {
            @Override
            public void success(String url) {
            }

            @Override
            public void failure(int errorCode, String message) {
            }
        };
        for (int upload = 1; upload <= 3; upload++) {
            ClientEvent event = new ClientEvent();
            event.setType("FRAME_UNLOCKED");
            facade.getAnalyticsService().logClientEvent(event);
            facade.getAnalyticsService().uploadLogFile(ignored); // what the job runs, a day apart
            // A final copy of the loop counter for the lambda. Each round waits until exactly this
            // many uploads have arrived and the log is gone, so the three uploads never overlap.
            final int uploads = upload;
            FaarTestSupport.await("upload " + upload,
                    () -> support.requests("POST", "analytics/clientlogfile") == uploads && !log.exists());
        }

        ContextStore store = new ContextStore(support.context);
        // The sync must still reach the server and store a time zone within ten seconds after the
        // three uploads.
        support.fire(support.jobAlarm("UserSyncJob"));
        FaarTestSupport.await("the time zone sync after the uploads", () -> store.getTimeZone() != null);
    }
}
