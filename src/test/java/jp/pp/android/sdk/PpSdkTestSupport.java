package jp.pp.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.pp.android.backgroundtask.TCCMService;
import jp.pp.android.backgroundtask.TaskManager;
import jp.pp.android.tccm.content.db.CdmRequestLogHelper;
import jp.pp.android.tccm.content.db.ContentDbHelper;
import jp.pp.android.tccm.content.db.ContentImpressionDbHelper;
import jp.pp.android.tccm.content.db.FeedbackDbHelper;
import jp.pp.android.tccm.content.db.LoggingDbHelper;

import org.robolectric.Robolectric;

/** Test host: binds TCCMService as the device would, waits for replies, hears PPSDK_ACTION. */
public final class PpSdkTestSupport {

    public static final String KEY = "nyalan-test-key";

    private PpSdkTestSupport() {
    }

    /** Drops the SDK singletons a previous test left behind (each test has a fresh app and files). */
    public static void resetSdk() throws Exception {
        for (String name : new String[] {"jp.pp.android.tccm.trigger.TriggerRegistry",
                "jp.pp.android.tccm.timetrigger.TimeEngine", "jp.pp.android.backgroundtask.TccmManager",
                "jp.pp.android.backgroundtask.ScheduleManager", "jp.pp.android.backgroundtask.GcmManager",
                "jp.pp.android.backgroundtask.ServiceController", "jp.pp.android.backgroundtask.ClientRegistry",
                "jp.pp.android.backgroundtask.ContentChangeState", "jp.pp.android.backgroundtask.JobType",
                "jp.pp.android.plugin.PluginManager", "jp.pp.android.tccm.data.DeviceInfo",
                "jp.pp.android.tccm.data.ProfileRepository", "jp.pp.android.plugin.PluginUsageTracker",
                "jp.pp.android.plugins.qps.QpsWrapper"}) {
            Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        ContentDbHelper.release();
        LoggingDbHelper.release();
        FeedbackDbHelper.release();
        CdmRequestLogHelper.release();
        ContentImpressionDbHelper.release();
    }

    /** The host's part of binding the declared TCCMService. */
    public static TCCMService bindTccmService(Application app) {
        TCCMService service = Robolectric.buildService(TCCMService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCCMService.class),
                service.onBind(new Intent(app, TCCMService.class)));
        return service;
    }

    /**
     * Destroys the service as the device does when the process ends, and waits for its threads: a
     * reply still on its way would otherwise reach the next test before that test binds its service.
     */
    public static void destroyTccmService(TCCMService service) throws Exception {
        List<Object> workers = new ArrayList<Object>();
        for (String name : new String[] {"taskPool", "cachedPool"}) {
            workers.add(field(TaskManager.class, name).get(TaskManager.instance));
        }
        workers.add(field(TCCMService.class, "handlerThread").get(service));
        service.onDestroy();
        for (Object worker : workers) {
            if (worker instanceof ExecutorService) {
                ((ExecutorService) worker).awaitTermination(10, TimeUnit.SECONDS);
            } else if (worker != null) {
                ((Thread) worker).join(10000);
            }
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until the reply lands (the service works on its own threads). */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ref.get() == null) {
                Thread.sleep(10);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ref.get();
    }

    /** PPSDK_ACTION broadcasts the app receives. */
    public static List<Intent> listenSdkActions(Context context) {
        final List<Intent> got = new ArrayList<Intent>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("jp.pp.android.PPSDK_ACTION"), Context.RECEIVER_NOT_EXPORTED);
        return got;
    }

    public static Integer register(Context context) throws InterruptedException {
        return register(context, KEY);
    }

    /** Registers with the given app key as the app does, and returns the result code. */
    public static Integer register(Context context, String key) throws InterruptedException {
        final AtomicReference<Integer> result = new AtomicReference<Integer>();
        PPSdkManager.register(context, key, true, r -> result.set(r));
        return await(result);
    }
}
