package jp.co.solnevan.android.apps.nyalancamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import jp.pp.android.sdk.PpSdkTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import stubs.StubServer;

/**
 * The start: runs the app under Robolectric as a device would. Robolectric creates the Application the manifest names;
 * services are bound as the manifest declares them (Robolectric's real bound services); the hosts the code calls (app
 * settings, ProfilePassport's config and content, the context SDK's REST service) are the stand-in server over
 * stubs/server. Then the launcher activity starts, or the activity / action given:
 *
 *   mvn test -Dtest=Start [-Dstart.activity=.activity.CameraActivity] [-Dstart.action=android.media.action.IMAGE_CAPTURE]
 *       [-Dstart.data=content://...]
 *
 * Each screen shown (activity or dialog) is written as a PNG to target/screens/; the run follows the activities the
 * app starts itself and ends when the app waits for the user (a dialog, or nothing more happens for 10 s).
 * ProfilePassport's app-key check stays in force: the start prints what register answers the app's own pp_auth_key
 * (12 here, as the issuer's check is not in this code); the SDK's steps after it don't run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    private static final int MAX_SCREENS = 10;
    private static final Duration STEP = Duration.ofMillis(250);
    private static final int WAIT_STEPS = 40;
    private static final int RUN_ON_SECONDS = 15;

    private static StubServer server;
    private final File screens = new File("target/screens");
    private int count;

    @BeforeClass
    public static void host() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        server = new StubServer(new File("stubs/server"));
        System.setProperty("nyalancamera.settings.url", server.url());
        System.setProperty("nyalancamera.faar.base.url", server.url() + "service/rest/v4/");
        System.setProperty("nyalancamera.pushconfig.url", server.url() + "appconfig/");
        System.setProperty("nyalancamera.ppcontent.url", server.url());
    }

    @AfterClass
    public static void stopHost() {
        server.stop();
        for (String setting : new String[] {"robolectric.bindRealServices", "nyalancamera.settings.url",
                "nyalancamera.faar.base.url", "nyalancamera.pushconfig.url", "nyalancamera.ppcontent.url"}) {
            System.clearProperty(setting);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        screens.mkdirs();
        Intent intent = firstIntent(app);
        while (intent != null && count < MAX_SCREENS) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("start: leaves the app with " + intent);
                break;
            }
            intent.setClassName(app, info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            shoot(activity.getWindow().getDecorView(), activity.getLocalClassName());
            intent = next(app, activity);
        }
        runOn(app);
    }

    /**
     * The device runs on for a while: its alarms go off when their time comes, so whatever jobs were scheduled run.
     */
    private static void runOn(Application app) throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (int second = 0; second < RUN_ON_SECONDS; second++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(1000);
            long now = Math.max(System.currentTimeMillis(), ShadowSystem.currentTimeMillis());
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                if (alarm.getTriggerAtMs() <= now) {
                    alarms.cancel(alarm.operation);
                    alarm.operation.send();
                }
            }
        }
        java.util.Set<String> started = new java.util.TreeSet<String>();
        for (Intent service = shadowOf(app).getNextStartedService(); service != null;
                service = shadowOf(app).getNextStartedService()) {
            started.add(service.getComponent() != null ? service.getComponent().getClassName() : service.getAction());
        }
        System.out.println("start: services started " + started);
        System.out.println("start: register with the app's pp_auth_key answered "
                + PpSdkTestSupport.register(app, app.getString(R.string.pp_auth_key)));
        System.out.println("start: Denali database " + (app.getDatabasePath("Denali").exists() ? "open" : "absent"));
    }

    private static Intent firstIntent(Application app) {
        String activity = System.getProperty("start.activity", "");
        String action = System.getProperty("start.action", "");
        String data = System.getProperty("start.data", "");
        Intent intent;
        if (!activity.isEmpty()) {
            intent = new Intent().setClassName(app, activity.startsWith(".") ? app.getPackageName() + activity : activity);
        } else if (!action.isEmpty()) {
            intent = new Intent(action).setPackage(app.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        }
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        return intent;
    }

    /** Lets the app run until it starts another activity (returned), shows a dialog or has nothing more to do (null). */
    private Intent next(Application app, Activity activity) throws Exception {
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int i = 0; i < WAIT_STEPS; i++) {
            ShadowLooper.idleMainLooper(STEP.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20); // background work (the settings request) runs on real threads
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shoot(dialog.getWindow().getDecorView(), activity.getLocalClassName() + "-dialog");
                return null;
            }
            if (activity.isFinishing()) {
                return null;
            }
        }
        return null;
    }

    private void shoot(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++count, name.replace('.', '_')));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screen " + file);
    }
}
