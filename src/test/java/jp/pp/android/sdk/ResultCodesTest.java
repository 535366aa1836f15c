/*
 * Checks the result codes PPSdkManager passes to callbacks for preset and trigger requests. A
 * request from an app not yet registered still ends in 1, a preset key or value outside the
 * allowed set gets 9, and a trigger with an empty id gets 8. setUp clears the SDK singletons and
 * binds a new TCCMService. Each helper waits on its callback through PpSdkTestSupport.await and
 * returns the code, or null if none comes.
 */
package jp.pp.android.sdk;

import static jp.pp.android.sdk.PpSdkTestSupport.KEY;
import static jp.pp.android.sdk.PpSdkTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.concurrent.atomic.AtomicReference;

import jp.pp.android.sdk.entity.Preset;
import jp.pp.android.sdk.entity.Trigger;
import jp.pp.android.sdk.entity.TriggerType;
import jp.pp.android.tccm.data.ContentTriggerStore;
import jp.pp.android.tccm.util.ShadowAppKeyValidator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The result codes the service answers with, as PPSdkManager hands them to the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowAppKeyValidator.class) // a plain Application: the app's own starts ProfilePassport
public class ResultCodesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        PpSdkTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
        PpSdkTestSupport.bindTccmService(app);
    }

    /**
     * Takes the app key as a parameter, though every call here passes KEY.
     */
    private Integer setPreset(String key, String id, String value) throws InterruptedException {
        AtomicReference<Integer> result = new AtomicReference<Integer>();
        Preset preset = new Preset();
        preset.setPresetId(id);
        preset.setPresetValue(value);
        PPSdkManager.setPreset(app, key, preset, r -> result.set(r));
        return await(result);
    }

    private Integer setTrigger(Trigger trigger) throws InterruptedException {
        AtomicReference<Integer> result = new AtomicReference<Integer>();
        PPSdkManager.setAppTrigger(app, KEY, trigger, r -> result.set(r));
        return await(result);
    }

    @Test
    public void unregisteredAppIsRegisteredAndTheRequestRetried() throws Exception {
        // No register call is made in this test, and the package starts out not authenticated.
        assertEquals(Boolean.FALSE, ContentTriggerStore.getInstance(app).isAuthenticated(app.getPackageName()));
        // The preset request still ends in 1, and afterwards the package is authenticated with pc
        // id pink, so the service registered the app and then carried out the request.
        assertEquals(Integer.valueOf(1), setPreset(KEY, "push_config", "0"));
        assertEquals(Boolean.TRUE, ContentTriggerStore.getInstance(app).isAuthenticated(app.getPackageName()));
        assertEquals("pink", ContentTriggerStore.getInstance(app).getPcId(app.getPackageName()));
    }

    @Test
    public void presetOutsideTheAllowedKeysAndValuesGets9() throws Exception {
        PpSdkTestSupport.register(app);
        // camera_config is not an accepted preset key, so the request gets 9.
        assertEquals(Integer.valueOf(9), setPreset(KEY, "camera_config", "1"));
        // gps_config is an accepted key, but yes is not one of its values; elsewhere the tests use
        // 1 and 0.
        assertEquals(Integer.valueOf(9), setPreset(KEY, "gps_config", "yes"));
    }

    @Test
    public void triggerWithEmptyIdGets8() throws Exception {
        PpSdkTestSupport.register(app);
        Trigger trigger = new Trigger(TriggerType.TIME);
        // The id is set to an empty string rather than left null, and the trigger has no
        // conditions; the service answers 8.
        trigger.setTriggerId("");
        assertEquals(Integer.valueOf(8), setTrigger(trigger));
    }
}
