package jp.pp.android.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import jp.pp.android.backgroundtask.JobExecutor;
import jp.pp.android.backgroundtask.TCCMService;
import jp.pp.android.backgroundtask.TaskManager;
import jp.pp.android.backgroundtask.TccmManager;
import jp.pp.android.plugin.PluginManager;

/**
 * Test helpers: the host's part of binding TCCMService, waiting for replies from the service's
 * threads, and dropping the SDK's process-wide singletons between tests (each test is a new
 * process on a device).
 */
public final class PushTestSupport {

    private static final String[] SINGLETONS = {
        "jp.pp.android.backgroundtask.TccmManager", "jp.pp.android.backgroundtask.ScheduleManager",
        "jp.pp.android.backgroundtask.GcmManager", "jp.pp.android.backgroundtask.ClientRegistry",
        "jp.pp.android.backgroundtask.ServiceController", "jp.pp.android.backgroundtask.ContentChangeState",
        "jp.pp.android.backgroundtask.JobType", "jp.pp.android.push.PushDbHelper",
        "jp.pp.android.tccm.content.db.ContentDbHelper", "jp.pp.android.tccm.content.db.ContentImpressionDbHelper",
        "jp.pp.android.tccm.content.db.LoggingDbHelper", "jp.pp.android.tccm.content.db.FeedbackDbHelper",
        "jp.pp.android.tccm.content.db.CdmRequestLogHelper", "jp.pp.android.tccm.content.db.TccmConfigDbHelper",
        "jp.pp.android.tccm.trigger.TriggerRegistry", "jp.pp.android.tccm.timetrigger.TimeEngine",
        "jp.pp.android.tccm.data.ProfileRepository", "jp.pp.android.tccm.data.DeviceInfo",
        "jp.pp.android.plugin.PluginUsageTracker",
    };

    private PushTestSupport() {
    }

    /** Binds TCCMService as the device would when PPSdkManager asks for it. */
    public static TCCMService bindTccmService(final Application app) {
        final Intent intent = new Intent(app, TCCMService.class);
        final TCCMService service = Robolectric.buildService(TCCMService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCCMService.class),
                service.onBind(intent));
        return service;
    }

    /** Runs the main looper until the condition holds (replies come from the service's threads). */
    public static void await(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes and drops the singletons so that the next test starts as a fresh process. */
    public static void reset() {
        awaitJobs();
        TaskManager.instance.shutdown();
        PluginManager.reset();
        for (String name : SINGLETONS) {
            try {
                final Class<?> clazz = Class.forName(name);
                try {
                    clazz.getMethod("release").invoke(null);
                } catch (NoSuchMethodException e) {
                    // nothing to close
                }
                final Field field = clazz.getDeclaredField("instance");
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the jobs that TccmManager's pool is running end first: one still running (the GCM
     * registration, say) would otherwise make the schedule again, with the ended test's jobs.
     */
    private static void awaitJobs() {
        try {
            final Field manager = TccmManager.class.getDeclaredField("instance");
            manager.setAccessible(true);
            if (manager.get(null) == null) {
                return;
            }
            final Field jobExecutor = TccmManager.class.getDeclaredField("jobExecutor");
            jobExecutor.setAccessible(true);
            final Field pool = JobExecutor.class.getDeclaredField("executor");
            pool.setAccessible(true);
            final ExecutorService executor = (ExecutorService) pool.get(jobExecutor.get(manager.get(null)));
            executor.shutdown();
            executor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
