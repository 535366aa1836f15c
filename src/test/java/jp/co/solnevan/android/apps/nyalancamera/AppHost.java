package jp.co.solnevan.android.apps.nyalancamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import jp.pp.android.sdk.PpSdkTestSupport;

import stubs.StubServer;

/**
 * The host's part for the app's tests, as a device would do it: services bound as the manifest declares them
 * (Robolectric's real bound services) and the app-settings host served by the stand-in server from a file given here.
 * Call start or services from @BeforeClass, before Robolectric creates the Application, reset from @After and stop
 * from @AfterClass.
 */
public final class AppHost {

    private AppHost() {
    }

    /** A test class's host: started before its tests with the given app-settings file, stopped after them (@ClassRule). */
    public static final class ClassHost extends ExternalResource {
        private final String appSettingsXml;
        public StubServer server;

        public ClassHost(String appSettingsXml) {
            this.appSettingsXml = appSettingsXml;
        }

        @Override
        protected void before() throws Throwable {
            server = start(appSettingsXml);
        }

        @Override
        protected void after() {
            stop(server);
        }
    }

    /** reset() after each test (@Rule). */
    public static TestRule resetAfterEach() {
        return new ExternalResource() {
            @Override
            protected void after() {
                try {
                    reset();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    /** Services bound as the manifest declares them. */
    public static void services() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * Lets the app's start finish its talk with the SDK's service (whose replies come from other threads and would
     * otherwise land in the next test), then drops the SDK singletons a test leaves behind (the next test has a fresh
     * app and files); from @After.
     */
    public static void reset() throws Exception {
        runUntilSdkDone();
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        PpSdkTestSupport.resetSdk();
    }

    /** Ends the host's part (from @AfterClass), so that later test classes run as they would alone. */
    public static void stop(StubServer server) {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("robolectric.bindRealServices");
        System.clearProperty("nyalancamera.settings.url");
    }

    public static StubServer start(String appSettingsXml) throws Exception {
        services();
        File root = Files.createTempDirectory("stubserver").toFile();
        File file = new File(root, "jalan/doc/app/nyalancamera/app_settings_android.xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), appSettingsXml.getBytes("UTF-8"));
        StubServer server = new StubServer(root);
        System.setProperty("nyalancamera.settings.url", server.url());
        return server;
    }

    /**
     * Runs the main looper until no request to the SDK's service is open (at most 10 s): each request unbinds when its
     * reply is in, and a reply that goes on asks the next request first.
     */
    public static boolean runUntilSdkDone() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        return runUntil(() -> shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    /**
     * Runs the main looper until done holds (at most 10 s): the SDK's service answers from its own threads.
     */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public static String settings(String alert, String stop, String stopDateTime) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><AppSettings><AlertMessage>" + alert + "</AlertMessage><StopMessage>"
                + stop + "</StopMessage><StopDateTime>" + stopDateTime + "</StopDateTime></AppSettings>";
    }
}
