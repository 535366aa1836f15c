/*
 * Sends requests to TCCMService through a Messenger built from its onBind binder, and checks the
 * integer "result" that each reply carries. setUp binds a fresh service before every test, and
 * tearDown resets the shared support state, so a registration made in one test is gone in the
 * next. Every request goes through the request helper, which blocks until the reply handler has
 * stored a value. The preset helper builds the JSON argument bundle that the code-14 requests
 * carry.
 */
package jp.pp.android.backgroundtask;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.pp.android.push.PushTestSupport;
import jp.pp.android.sdk.entity.Preset;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.data.ContentTriggerStore;
import jp.pp.android.tccm.util.ShadowAppKeyValidator;

/**
 * The result codes TCCMService's IPC handler answers before and after running a request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowAppKeyValidator.class)
public class IpcHandlerTest {

    private Application app;
    private Messenger service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TCCMService tccm = PushTestSupport.bindTccmService(app);
        service = new Messenger(tccm.onBind(new Intent(app, TCCMService.class)));
    }

    @After
    public void tearDown() {
        PushTestSupport.reset();
    }

    /**
     * Fills the message in a fixed order: the caller's args first, then package_name, so any
     * package_name in args is replaced by the app's own. A null authKey leaves app_auth_key out of
     * the bundle altogether.
     */
    private int request(int what, String authKey, Bundle args) throws Exception {
        // -1 marks "no reply yet". A reply without a result entry reads as 0 from getInt and still
        // ends the wait.
        final AtomicInteger result = new AtomicInteger(-1);
        Message msg = Message.obtain(null, what);
        msg.getData().putAll(args);
        msg.getData().putString("package_name", app.getPackageName());
        if (authKey != null) {
            msg.getData().putString("app_auth_key", authKey);
        }
        // The reply handler runs on the main looper and only copies the result into the shared
        // AtomicInteger.
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message reply) {
                result.set(reply.getData().getInt("result"));
            }
        });
        service.send(msg);
        PushTestSupport.await(() -> result.get() != -1);
        return result.get();
    }

    private static Bundle preset(String id, String value) {
        Preset preset = new Preset();
        preset.setPresetId(id);
        preset.setPresetValue(value);
        Bundle args = new Bundle();
        args.putString("preset", JsonUtils.toJson(preset));
        return args;
    }

    @Test
    public void badKeyUnregisteredAppAndUnknownRequestsAreRefused() throws Exception {
        // The same code-14 request answers 12 with no key and 11 with a key while the package is
        // unregistered. Only after ContentTriggerStore.register does the code-3 request get 7.
        assertEquals(12, request(14, null, preset("gps_config", "1")));
        assertEquals(11, request(14, "test-auth-key", preset("gps_config", "1")));
        assertEquals(8, request(1, "test-auth-key", new Bundle())); // a boot without pc_id

        ContentTriggerStore.register(app, "pink", app.getPackageName(), "1");
        assertEquals(7, request(3, "test-auth-key", new Bundle()));
    }

    @Test
    public void setPresetRequestIsRunAsSetPreset() throws Exception {
        // The package is registered first; without that, the identical request is the one answered
        // 11 above.
        ContentTriggerStore.register(app, "pink", app.getPackageName(), "1");
        assertEquals(1, request(14, "test-auth-key", preset("gps_config", "1")));
        assertEquals("1", PreferenceHelper.getString(app, "preset", "gps_config"));
    }
}
