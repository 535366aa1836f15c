/*
 * Robolectric tests that run the content-extraction and batch tasks against a local StubServer
 * whose root is a fresh temporary folder, so a file written there with serve() becomes that path's
 * response and anything not written answers 404. Each test resets the SDK, binds the service,
 * starts the server and points the "nyalancamera.ppcontent.url" system property at it; tearDown
 * stops the server and clears the property. The content tests build a contents XML whose time
 * trigger sits around the current time, run StaticContentExtractionTask, drain the main looper and
 * read the intents the SDK sent to the app. The batch tests seed the databases directly, run
 * BatchDateTask or PrepareFeedbackTask, and then check both the tables and the requests the server
 * recorded.
 */
package jp.pp.android.tccm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.pp.android.backgroundtask.ContentChangeState;
import jp.pp.android.sdk.PpSdkTestSupport;
import jp.pp.android.tccm.content.db.ContentDbHelper;
import jp.pp.android.tccm.content.db.FeedbackDbHelper;
import jp.pp.android.tccm.content.db.LoggingDbHelper;
import jp.pp.android.tccm.content2.ContentStateStore;
import jp.pp.android.tccm.content2.ImpressionStore;
import jp.pp.android.tccm.task.BatchDateTask;
import jp.pp.android.tccm.task.ContentExtractionTask;
import jp.pp.android.tccm.task.PrepareFeedbackTask;
import jp.pp.android.tccm.task.StaticContentExtractionTask;
import jp.pp.android.tccm.util.AppInfo;
import jp.pp.android.tccm.util.DateRange;
import jp.pp.android.tccm.util.ShadowAppKeyValidator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.StubServer;

/** Content triggers from the content host, and the daily and feedback batches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowAppKeyValidator.class) // a plain Application: the app's own starts ProfilePassport
public class ContentAndBatchJobsTest {

    /**
     * A new folder for each test means the server's files and recorded requests never carry over
     * from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the service is bound, so the binding and any later register()
        // call start from a fresh SDK in every test.
        PpSdkTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
        PpSdkTestSupport.bindTccmService(app);
        server = new StubServer(folder.getRoot());
        // The property has to be set before any task runs, because it is what sends the content
        // URLs to the stub instead of a real host.
        System.setProperty("nyalancamera.ppcontent.url", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("nyalancamera.ppcontent.url");
    }

    /**
     * The path is relative to the server root, as StubServer maps a request for /a/b to the file
     * a/b; mkdirs creates nested folders such as data/<app key>/.
     */
    private void serve(String path, String body) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Gives the local time moved by the given number of minutes, in DateRange.FORMAT; for example
     * at(-60) is one hour ago, and a negative value is in the past.
     */
    private static String at(int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutes);
        return new java.text.SimpleDateFormat(DateRange.FORMAT, java.util.Locale.ENGLISH).format(cal.getTime());
    }

    /** One content whose time trigger holds from startMin to endMin minutes from now. */
    private static String contentXml(String id, int startMin, int endMin) {
        // Both the content's validity and the trigger's validity run from an hour ago to an hour
        // past endMin, so only the time span from at(startMin) to at(endMin) decides when the
        // trigger holds: (-5, 30) gives a span that is already open, while (1, 2) opens a minute
        // from now.
        String json = "{\"content_id\":\"" + id + "\",\"title\":\"Sale\",\"text\":\"Today only\","
                + "\"url\":\"http://shop.example/" + id + "\",\"after_click_kind\":\"redirect_lp\","
                + "\"start_date\":\"" + at(-60) + "\",\"end_date\":\"" + at(endMin + 60) + "\","
                + "\"triggers\":[{\"type\":0,\"codes\":\"1,\",\"trigger\":{\"triggerId\":\"t\",\"type\":\"TIME\","
                + "\"startDate\":\"" + at(-60) + "\",\"endDate\":\"" + at(endMin + 60) + "\","
                + "\"timeConditions\":[{\"kind\":\"NONE\",\"timeSpans\":[\"" + at(startMin) + "-" + at(endMin)
                + "\"]}],\"areaConditions\":[]}}]}";
        // The JSON is carried as element text, so only & and < are escaped; the & replacement runs
        // first so that the &lt; it adds is not escaped a second time.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><contents><content id=\"" + id + "\"><client_parameter>"
                + json.replace("&", "&amp;").replace("<", "&lt;") + "</client_parameter></content></contents>";
    }

    /** Serves the content file, extracts it and returns the last content trigger the app was sent. */
    private Intent extractAndSatisfy(String contents) throws Exception {
        // The listener is attached before extraction starts, so the broadcasts sent during it are
        // captured.
        List<Intent> actions = PpSdkTestSupport.listenSdkActions(app);
        PpSdkTestSupport.register(app);
        serve("data/" + AppInfo.getAppKey(app) + "/contents.xml", contents);

        new StaticContentExtractionTask(new String[] {"contents.xml"}).execute(app);
        // Runs the work the extraction posted to the main looper, so that its broadcasts are in
        // the list before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent content = null;
        // The last matching intent wins; when none matches this returns null, and the callers'
        // getStringExtra then throws.
        for (Intent i : actions) {
            if ("SATISFY_CONTENT_TRIGGER_CONDITION".equals(i.getStringExtra("intent_kind"))) {
                content = i;
            }
        }
        return content;
    }

    @Test
    public void fetchedContentTriggerReachesTheApp() throws Exception {
        String list = extractAndSatisfy(contentXml("1001", -5, 30)).getStringExtra("content_list");
        // The list is passed as the failure message so it is shown when the check fails; the
        // served id 1001 is expected to appear as cx_1001.
        assertTrue(list, list.contains("\"content_id\":\"cx_1001\"") && list.contains("Sale"));
    }

    @Test
    public void aContentTriggerWithoutAreaConditionsStillReachesTheApp() throws Exception {
        // The replace removes the areaConditions key entirely, instead of leaving it as an empty
        // array.
        Intent content = extractAndSatisfy(contentXml("1003", -5, 30).replace(",\"areaConditions\":[]", ""));
        assertTrue(content.getStringExtra("content_list").contains("\"content_id\":\"cx_1003\""));
    }

    @Test
    public void aFailedContentListFetchKeepsTheFullRefreshAndTheListDate() throws Exception {
        // Sets a pending full refresh and a list date, so the test can check that a failed fetch
        // leaves both untouched.
        ContentChangeState state = ContentChangeState.getInstance(app);
        state.setAllChangeFlag(true);
        state.setListDate("202612010000");

        new ContentExtractionTask().execute(app); // the list is not served: 404

        // The first recorded request shows that the task asked for the content list before giving
        // up on the 404.
        assertEquals("/api/notice_list.php", server.requests.get(0).path);
        assertTrue(state.isAllChangeFlag());
        assertEquals("202612010000", state.getListDate());
    }

    @Test
    public void dailyBatchDeletesExpiredContentsAndReports() throws Exception {
        PpSdkTestSupport.register(app);
        serve("data/" + AppInfo.getAppKey(app) + "/contents.xml", contentXml("2002", 1, 2));
        new StaticContentExtractionTask(new String[] {"contents.xml"}).execute(app);
        // The trigger span opens a minute from now, so it does not hold yet; moving every
        // _end_date into the past afterwards makes the content expired for the batch.
        ContentDbHelper.getInstance(app).getWritableDatabase()
                .execSQL("update content_status set _end_date = ?", new Object[] {at(-1)});
        assertEquals(1, DatabaseUtils.queryNumEntries(ContentDbHelper.getInstance(app).getReadableDatabase(),
                "content_status"));

        new BatchDateTask().execute(app);

        assertEquals(0, DatabaseUtils.queryNumEntries(ContentDbHelper.getInstance(app).getReadableDatabase(),
                "content_status"));
        // After the batch, no catching-status rows of processing type 0 remain, and one
        // DAILY_REPORT row is logged.
        assertEquals(0, DatabaseUtils.queryNumEntries(ContentDbHelper.getInstance(app).getReadableDatabase(),
                "context_catching_status", "_processing_type = 0", null));
        assertEquals(1, DatabaseUtils.queryNumEntries(LoggingDbHelper.getInstance(app).getReadableDatabase(),
                "feedback", "_url = 'DAILY_REPORT'", null));
    }

    @Test
    public void feedbackBatchSendsImpressionsAndStates() throws Exception {
        // Only state_log.php is given a body; the request that carries the feedback is checked by
        // its body alone, not by its path.
        serve("api/state_log.php", "OK");
        // Seeds an impression and a state record for cx_3003, so the batch has both kinds of data
        // to send.
        ImpressionStore.saveImpression("cx_3003", "pink", app, app.getPackageName());
        AppInfo.record(app, "pink", "cx_3003", "pink", "tag1", Calendar.getInstance());
        String now = DateRange.now();
        // The feedback row goes straight into the table with _url FEEDBACK, so its later deletion
        // shows that it was sent.
        FeedbackDbHelper.getInstance(app).getWritableDatabase().execSQL("insert into feedback (_content_id, _url, _value,"
                + " _update_class, _created, _modified) values ('cx_3003', 'FEEDBACK', 'good', 'feedback', ?, ?)",
                new Object[] {now, now});

        new PrepareFeedbackTask().execute(app);

        // After sending, no states of type 0 are left in the store.
        assertTrue(ContentStateStore.getStatesByType(app, 0).isEmpty());
        // the feedback is sent after the states, and deleted once sent
        assertEquals("cx_3003=good\n", new String(server.requests.get(server.requests.size() - 1).body, StandardCharsets.UTF_8));
        assertEquals(0, DatabaseUtils.queryNumEntries(FeedbackDbHelper.getInstance(app).getReadableDatabase(), "feedback"));
        // The second-to-last request is the states POST, whose body begins with the four arguments
        // given to record() joined by @ and followed by =.
        StubServer.Request sent = server.requests.get(server.requests.size() - 2);
        assertEquals("POST", sent.method);
        assertEquals("/api/state_log.php", sent.path);
        assertTrue(new String(sent.body, StandardCharsets.UTF_8).startsWith("pink@cx_3003@pink@tag1="));
        // Sending the impression also leaves exactly one IMP row for cx_3003 in the logging table.
        assertEquals(1, DatabaseUtils.queryNumEntries(LoggingDbHelper.getInstance(app).getReadableDatabase(),
                "feedback", "_url = 'IMP' and _content_id = 'cx_3003'", null));
    }
}
