/*
 * Shared fixture for the service tests. The constructor copies stubs/server into a fresh temporary
 * directory and starts a StubServer over that copy, so a test may rewrite answers without changing
 * the source files. It also sets a system property to the server's base URL. Tests call
 * storeApplication to seed the stored application, start to build the ServiceFacade, and stop in
 * teardown. The other helpers count recorded requests, poll for background work while idling the
 * main looper, and find and fire scheduled alarms through ShadowAlarmManager.
 */
package com.zalsavo.faar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.ServiceFacade;
import com.zalsavo.faar.service.user.application.UserApplicationStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.StubServer;

/**
 * The context SDK's REST service as the stand-in server answers it (a copy of stubs/server that a
 * test may change), and the user-context services built over it.
 */
public final class FaarTestSupport {
    /**
     * facade stays null until start is called; stop checks for that.
     */
    public final Application context = RuntimeEnvironment.getApplication();
    public final File root;
    public final StubServer server;
    public ServiceFacade facade;

    public FaarTestSupport() throws IOException {
        root = Files.createTempDirectory("faar-server").toFile();
        Path source = new File("stubs/server").toPath();
        // Files.walk visits a directory before its contents, so each directory is created before
        // files are copied into it. The try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path is resolved as a string under root, e.g.
                // stubs/server/service/rest/v4/x becomes root/service/rest/v4/x.
                Path target = root.toPath().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        server = new StubServer(root);
        // The property holds the server URL plus "service/rest/v4/" and is set before any facade
        // is built. stop clears it again.
        System.setProperty("nyalancamera.faar.base.url", server.url() + "service/rest/v4/");
    }

    /** Writes a file of the service, e.g. "content/search/timetriggers". */
    public void serve(String path, String body) throws IOException {
        // Paths are relative to service/rest/v4 in the copy. Missing parent directories are
        // created and an existing file is overwritten.
        File file = new File(root, "service/rest/v4/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
    }

    /** The user already has an application (with subscription), as after a first start. */
    public void storeApplication() {
        UserApplication application = new UserApplication();
        // Organization id 100 is the value ClientLogsJobTest expects to find as ORGANIZATION_ID in
        // the uploaded log.
        application.setApplicationId(1L);
        application.setOrganizationId(100L);
        application.setValid(true);
        application.setSubscriptionPermission(true);
        new UserApplicationStore(context).setApplications(Collections.singletonList(application));
    }

    public ServiceFacade start() {
        facade = ServiceFacade.create(context);
        return facade;
    }

    public void stop() {
        if (facade != null) {
            facade.shutdown();
        }
        server.stop();
        System.clearProperty("nyalancamera.faar.base.url");
    }

    /**
     * Counts recorded requests whose method and full path match, the path taken as relative to
     * /service/rest/v4/. Returns 0 when none match.
     */
    public int requests(String method, String path) {
        int count = 0;
        for (StubServer.Request request : server.requests) {
            if (request.method.equals(method) && request.path.equals("/service/rest/v4/" + path)) {
                count++;
            }
        }
        return count;
    }

    public StubServer.Request lastRequest(String method, String path) {
        // Requests are scanned in recorded order, so the last match wins; the result is null when
        // nothing matches.
        StubServer.Request last = null;
        for (StubServer.Request request : server.requests) {
            if (request.method.equals(method) && request.path.equals("/service/rest/v4/" + path)) {
                last = request;
            }
        }
        return last;
    }

    /** Waits (up to ten seconds) for background work, running the main looper meanwhile. */
    public static void await(String what, BooleanSupplier condition) {
        // The condition is tested before any wait, so an already-true condition returns at once,
        // after one final idle.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Once ten seconds have passed with the condition still false, the test fails with the
            // message naming what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 20 ms pause gives background threads time between polls, and the idle above
                // runs whatever they posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        // One more idle runs main-looper work posted by the step that made the condition true,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm whose intent has the action and the given string extra, or null. */
    public ShadowAlarmManager.ScheduledAlarm alarm(String action, String extra, String value) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The expected action is the package name followed by the given suffix. A null extra
            // accepts any intent with that action; otherwise value must be non-null and equal the
            // string extra.
            if ((context.getPackageName() + action).equals(intent.getAction())
                    && (extra == null || value.equals(intent.getStringExtra(extra)))) {
                return alarm;
            }
        }
        return null;
    }

    public ShadowAlarmManager.ScheduledAlarm jobAlarm(String jobName) {
        // Job alarms share one action and carry the job's name in a string extra.
        return alarm(".com.dorrizo.usercontext.EXECUTE_JOB", "com.dorrizo.usercontext.JOB_NAME", jobName);
    }

    /** Fires the alarm as the device would at its time and delivers the broadcast. */
    public void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Idling after firing delivers the broadcast to its receiver on the main looper.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
