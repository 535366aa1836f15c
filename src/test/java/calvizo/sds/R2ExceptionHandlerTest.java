/*
 * Robolectric tests for R2ExceptionHandler. Before each test, a recording handler is set as the
 * JVM's default uncaught-exception handler, and after the test the earlier handler is put back.
 * init then installs the crash handler on top of it. Each test calls the default handler directly,
 * then checks what reached the recording handler and which report files were written under
 * REPORT_DIR in the app's files folder.
 */
package calvizo.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The crash handler records an uncaught exception and hands it on to the handler before it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class R2ExceptionHandlerTest {

    /**
     * The default handler is shared by the whole JVM, so it is restored after each test.
     */
    private Thread.UncaughtExceptionHandler saved;
    private final List<Throwable> handedOn = new ArrayList<Throwable>();
    private Context context;

    @Before
    public void setUp() {
        saved = Thread.getDefaultUncaughtExceptionHandler();
        // Stands in for the handler that was there before init, so it must be set before init is
        // called.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    private File[] reports() {
        File[] files = new File(context.getFilesDir(), R2ExceptionHandler.REPORT_DIR).listFiles();
        // listFiles gives null when the folder is missing or is not a folder; an empty array keeps
        // the length checks simple.
        return files == null ? new File[0] : files;
    }

    @Test
    public void crashIsRecordedAndHandedOn() throws Exception {
        R2ExceptionHandler.init(context);
        IllegalStateException crash = new IllegalStateException("boom");

        // Calls the handler directly instead of throwing, so the test thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
        File[] reports = reports();
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));
        // The report holds the stack trace, including this test's frames.
        assertTrue(report, report.contains("at calvizo.sds.R2ExceptionHandlerTest"));
    }

    @Test
    public void secondInitDoesNotHandTheCrashOnTwice() {
        R2ExceptionHandler.init(context);
        R2ExceptionHandler.init(context);

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new Error("x"));

        // After two init calls the crash still arrives only once, so the handler did not chain
        // onto itself.
        assertEquals(1, handedOn.size());
        assertEquals(1, reports().length);
    }

    @Test
    public void crashIsHandedOnEvenWhenItCannotBeRecorded() throws Exception {
        // A file where the report folder should be: nothing can be written there.
        File blocker = new File(context.getFilesDir(), R2ExceptionHandler.REPORT_DIR);
        // createNewFile returns true only if nothing existed there, so the folder cannot be
        // created.
        assertTrue(blocker.createNewFile());
        R2ExceptionHandler.init(context);

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new Error("x"));

        // Recording fails, but the crash is still passed to the earlier handler.
        assertEquals(1, handedOn.size());
    }
}
