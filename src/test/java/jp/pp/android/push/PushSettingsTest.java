/*
 * Drives the push settings list, the opt-in and config dialogs and the test-push link through
 * Robolectric. It checks the presets written, whether TccmManager has started, and the
 * notification posted. setUp starts a StubServer on files under stubs/server, points the push
 * configuration URL property at it, and binds TCCMService so the screens' requests reach the
 * service; tearDown stops the server, clears the property and resets the singletons. The screen
 * and dialog tests poll with PushTestSupport.await because the service replies from its own
 * threads, and they count unbound service connections to know every reply has landed before the
 * test ends.
 */
package jp.pp.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.pp.android.backgroundtask.TccmManager;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.util.ShadowAppKeyValidator;
import stubs.StubServer;

/**
 * The push settings screen, the opt-in dialogs and the test push, with TCCMService bound as the
 * device binds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowAppKeyValidator.class)
public class PushSettingsTest {

    /**
     * Sent as the auth_key extra to each of the three screens that take one.
     */
    private static final String AUTH_KEY = "test-auth-key";

    private Application app;
    /**
     * A new stub server is started in every setUp and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer(new File("stubs/server"));
        // Set before the service is bound, so the configuration fetch that turning push on starts
        // reads from the stub server, whose configuration the later maxNoticeCount == 5 check
        // expects.
        System.setProperty("nyalancamera.pushconfig.url", server.url() + "appconfig/");
        PushTestSupport.bindTccmService(app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("nyalancamera.pushconfig.url");
        PushTestSupport.reset();
    }

    private String preset(String key) {
        // Reads a value from the preferences named preset, where the screens' choices are checked.
        return PreferenceHelper.getString(app, "preset", key);
    }

    @Test
    public void settingScreenTurnsPushOnThenOff() {
        Intent intent = new Intent(app, PPPushAdminPushActivity.class).putExtra("auth_key", AUTH_KEY);
        PPPushAdminPushActivity activity = Robolectric.buildActivity(PPPushAdminPushActivity.class, intent).setup().get();
        // Resource ids are looked up by name within the push package rather than through an R
        // class.
        int listId = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_push_listview");
        ListView list = (ListView) activity.findViewById(listId);
        // The list shows two rows, and the test clicks position 1 to toggle push.
        assertEquals(2, list.getAdapter().getCount());

        // On: the presets are written, the app registers and the service stores push_config.
        list.performItemClick(null, 1, 1);
        // The click writes both presets before returning, so these reads need no wait; only the
        // registration that follows runs on the service's threads.
        assertEquals("1", preset("push_config"));
        assertEquals("1", preset("optin_flag_key"));
        // Registration finishes asynchronously, so the started state is polled.
        PushTestSupport.await(() -> TccmManager.getInstance(app).isStarted());
        // load returns null until a configuration is stored, so null is checked first; 5 is the
        // maximum notice count served by the stub.
        PushTestSupport.await(() -> PushConfigLoader.load(app) != null
                && PushConfigLoader.load(app).maxNoticeCount == 5);
        // The screen's register and setPreset, then PushRegistrationTask's register (push_config
        // is "1" by then) and its callback's setPreset: all four replies are in.
        PushTestSupport.await(() -> shadowOf(app).getUnboundServiceConnections().size() == 4);

        // Off: push_config goes to 0 and the SDK stops.
        list.performItemClick(null, 1, 1);
        // A second click on the same row turns push off again.
        assertEquals("0", preset("push_config"));
        // The stop is checked at once, with no wait.
        assertTrue(!TccmManager.getInstance(app).isStarted());
    }

    @Test
    public void optInDialogYesRegistersAndConfigDialogSetsPresets() {
        Intent intent = new Intent(app, PPPushRegistDialog.class)
                .putExtra("auth_key", AUTH_KEY).putExtra("show_key", true);
        Robolectric.buildActivity(PPPushRegistDialog.class, intent).setup();
        // Robolectric returns the most recently shown AlertDialog, here the one the opt-in
        // activity showed during setup.
        AlertDialog optIn = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button is the user's yes; the preset and the start follow
        // asynchronously, hence the two waits.
        optIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PushTestSupport.await(() -> "1".equals(preset("push_config")));
        PushTestSupport.await(() -> TccmManager.getInstance(app).isStarted());

        Intent configIntent = new Intent(app, PPPushConfigDialog.class).putExtra("auth_key", AUTH_KEY);
        // The config dialog is a second activity, started after opt-in has finished and using the
        // same bound service.
        PPPushConfigDialog config = Robolectric.buildActivity(PPPushConfigDialog.class, configIntent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The GPS and quality check boxes and the OK button are found by name inside the dialog's
        // own view.
        int gpsId = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_ppp_confirm_dialog_gps_checkbox");
        int qupId = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_ppp_confirm_dialog_qup_checkbox");
        int okId = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_ppp_confirm_dialog_ok_btn");
        ((CheckBox) dialog.findViewById(gpsId)).setChecked(true);
        ((CheckBox) dialog.findViewById(qupId)).setChecked(false);
        ((Button) dialog.findViewById(okId)).performClick();

        // A checked GPS box gives gps_config 1 and an unchecked quality box gives 0, while
        // web_config and api_config come out 0 with no box touched.
        PushTestSupport.await(() -> "1".equals(preset("gps_config")) && "0".equals(preset("quality_config"))
                && "0".equals(preset("web_config")) && "0".equals(preset("api_config")));
        // register and the four setPreset requests: all replies are in.
        PushTestSupport.await(() -> shadowOf(app).getUnboundServiceConnections().size() == 5);
        // After OK is pressed, the dialog activity finishes itself.
        assertTrue(config.isFinishing());
    }

    @Test
    public void testPushLinkPostsNotification() {
        // A VIEW link on the app's scheme with host testpush, whose query carries the notification
        // title, message and target url.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jp.co.solnevan.android.apps.nyalancamera://testpush"
                + "?title=Hello&msg=World&url=https://example.com/t&pushsetting=0"));
        // The manifest routes this link to the test-push activity, while a bare VIEW aimed at the
        // package resolves to nothing.
        assertEquals(PPPushTestPushActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertNull("a VIEW with no data", app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW)
                .setPackage(app.getPackageName()), 0));
        PPPushTestPushActivity activity = Robolectric.buildActivity(PPPushTestPushActivity.class, link).setup().get();
        // The activity hands the work to PPPushTestService instead of posting the notification
        // itself, and the started-service intent is read from the shadow.
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(PPPushTestService.class.getName(), start.getComponent().getClassName());

        // Robolectric does not run started services on its own, so the service is created and
        // given one start command by hand.
        Robolectric.buildService(PPPushTestService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(n);
        assertEquals("Hello", shadowOf(n).getContentTitle().toString());
        // The notification's content intent carries the url from the link as its data.
        assertEquals("https://example.com/t", shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }
}
