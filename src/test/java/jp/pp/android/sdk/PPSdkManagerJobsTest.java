/*
 * Exercises PPSdkManager's calls to the bound TCCMService: registration, setting and reading
 * presets, setting, listing and deleting app triggers, time-trigger broadcasts, reading the user
 * profile, and the data wipe on a sandbox change. Each call takes a callback whose result the test
 * captures in an AtomicReference, which PpSdkTestSupport.await waits on by idling the main looper,
 * since replies come from the service's threads. setUp clears the SDK singletons before binding a
 * new service, and tearDown destroys that service and waits for its threads, so no reply from one
 * test reaches the next. Every test after the first registers before anything else;
 * registerStartsTheService checks that step on its own.
 */
package jp.pp.android.sdk;

import static jp.pp.android.sdk.PpSdkTestSupport.KEY;
import static jp.pp.android.sdk.PpSdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.pp.android.backgroundtask.TCCMService;
import jp.pp.android.push.PushConfigLoader;
import jp.pp.android.sdk.entity.Preset;
import jp.pp.android.sdk.entity.TimeCondition;
import jp.pp.android.sdk.entity.TimeConditionKind;
import jp.pp.android.sdk.entity.Trigger;
import jp.pp.android.sdk.entity.TriggerType;
import jp.pp.android.sdk.entity.UserProfile;
import jp.pp.android.tccm.data.ProfileRepository;
import jp.pp.android.tccm.timetrigger.TimeEngine;
import jp.pp.android.tccm.util.ShadowAppKeyValidator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** ProfilePassport's IPC jobs, through PPSdkManager and the bound TCCMService as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowAppKeyValidator.class) // a plain Application: the app's own starts ProfilePassport
public class PPSdkManagerJobsTest {

    private Application app;
    /**
     * Kept so that tearDown destroys this very instance and waits on its threads.
     */
    private TCCMService service;

    @Before
    public void setUp() throws Exception {
        // Cleared before the service is built, so the service starts with no singleton left by an
        // earlier test.
        PpSdkTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
        service = PpSdkTestSupport.bindTccmService(app);
    }

    @After
    public void tearDown() throws Exception {
        PpSdkTestSupport.destroyTccmService(service);
    }

    /**
     * Builds a TIME trigger whose date area runs one hour on either side of the span, with one
     * condition holding that span. For a span from now+10 min to now+20 min, the area runs from
     * now-50 min to now+80 min, which covers the times the tests move the clock to.
     */
    private static Trigger timeTrigger(Date spanStart, Date spanEnd) {
        Trigger trigger = new Trigger(TriggerType.TIME);
        trigger.setDateArea(new Date(spanStart.getTime() - 3600000L), new Date(spanEnd.getTime() + 3600000L));
        TimeCondition condition = new TimeCondition(TimeConditionKind.NONE);
        // TimeCondition builds the span string from the kind and both ends.
        condition.addTimeSpan(TimeCondition.createTimeSpanStr(TimeConditionKind.NONE, spanStart, spanEnd));
        trigger.addTimeCondition(condition);
        return trigger;
    }

    /**
     * Returns the code the callback gives, or null if none arrives before await stops waiting.
     */
    private Integer setTrigger(Trigger trigger) throws InterruptedException {
        AtomicReference<Integer> result = new AtomicReference<Integer>();
        PPSdkManager.setAppTrigger(app, KEY, trigger, r -> result.set(r));
        return await(result);
    }

    private List<Trigger> listTriggers() throws InterruptedException {
        AtomicReference<List<Trigger>> list = new AtomicReference<List<Trigger>>();
        // Only the list is returned, and the result code is checked to be 1 inside the callback.
        PPSdkManager.obtainAppTriggerList(app, KEY, (l, r) -> {
            assertEquals(1, r);
            list.set(l);
        });
        return await(list);
    }

    @Test
    public void registerStartsTheService() throws Exception {
        // Result code 1 is what these tests take as success throughout.
        assertEquals(Integer.valueOf(1), PpSdkTestSupport.register(app));
        assertTrue(PPSdkManager.isStarted(app));
    }

    @Test
    public void presetIsStoredAndReadBack() throws Exception {
        PpSdkTestSupport.register(app);
        AtomicReference<Integer> set = new AtomicReference<Integer>();
        Preset preset = new Preset();
        preset.setPresetId("gps_config");
        preset.setPresetValue("1");
        PPSdkManager.setPreset(app, KEY, preset, r -> set.set(r));
        assertEquals(Integer.valueOf(1), await(set));

        AtomicReference<List<Preset>> got = new AtomicReference<List<Preset>>();
        PPSdkManager.obtainPreset(app, KEY, new String[] {"gps_config"}, (l, r) -> got.set(l));
        List<Preset> presets = await(got);
        assertEquals(1, presets.size());
        assertEquals("1", presets.get(0).getPresetValue());
    }

    @Test
    public void triggersAreSetListedAndDeleted() throws Exception {
        PpSdkTestSupport.register(app);
        long now = System.currentTimeMillis();
        // The window starts one hour ahead and ends two hours ahead, so it is not yet satisfied
        // when the trigger is set.
        Trigger trigger = timeTrigger(new Date(now + 3600000L), new Date(now + 7200000L));
        assertEquals(Integer.valueOf(1), setTrigger(trigger));
        List<Trigger> listed = listTriggers();
        assertEquals(1, listed.size());
        assertEquals(trigger.getTriggerId(), listed.get(0).getTriggerId());

        AtomicReference<Integer> deleted = new AtomicReference<Integer>();
        // Deletion is by the id of the trigger that was set.
        PPSdkManager.deleteAppTrigger(app, KEY, trigger.getTriggerId(), r -> deleted.set(r));
        assertEquals(Integer.valueOf(1), await(deleted));
        // After the delete, the listing comes back as an empty list rather than null.
        assertTrue(listTriggers().isEmpty());
    }

    @Test
    public void timeTriggerFiresInItsWindow() throws Exception {
        // Listening starts before registration, so the emptiness check after the trigger is set
        // covers every broadcast since then.
        List<Intent> actions = PpSdkTestSupport.listenSdkActions(app);
        PpSdkTestSupport.register(app);
        long now = System.currentTimeMillis();
        // A ten-minute window that starts ten minutes from now.
        Trigger trigger = timeTrigger(new Date(now + 10 * 60000L), new Date(now + 20 * 60000L));
        assertEquals(Integer.valueOf(1), setTrigger(trigger));
        assertTrue(actions.isEmpty());

        // The TimeEngineTask alarm runs at the window's start, then after its end.
        TimeEngine.getInstance(app).updateCurrentDate(new Date(now + 12 * 60000L));
        // Idling the main looper runs the work posted once the clock moves to now+12 min, which is
        // inside the window.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, actions.size());
        assertEquals("SATISFY_APP_TRIGGER_CONDITION", actions.get(0).getStringExtra("intent_kind"));
        assertEquals(Collections.singletonList(trigger.getTriggerId()),
                actions.get(0).getStringArrayListExtra("trigger_id_list"));

        // The time now+25 min is five minutes past the window's end, so the condition no longer
        // holds.
        TimeEngine.getInstance(app).updateCurrentDate(new Date(now + 25 * 60000L));
        shadowOf(Looper.getMainLooper()).idle();
        // The second broadcast is appended to the same list, and the first stays at index 0.
        assertEquals(2, actions.size());
        assertEquals("UNSATISFY_APP_TRIGGER_CONDITION", actions.get(1).getStringExtra("intent_kind"));
    }

    @Test
    public void userProfileComesBackFromTheService() throws Exception {
        PpSdkTestSupport.register(app);
        List<Pair<String, String>> tags = new ArrayList<Pair<String, String>>();
        tags.add(new Pair<String, String>("/Profile/Gender", "M"));
        tags.add(new Pair<String, String>("/Profile/GenAge/MaleAgeTen", "3"));
        // The tags are written directly to ProfileRepository in this process before the service is
        // asked for the profile.
        ProfileRepository.updateProfileTags(app, tags);
        AtomicReference<UserProfile> got = new AtomicReference<UserProfile>();
        PPSdkManager.obtainUserProfile(app, KEY, (p, r) -> {
            assertEquals(1, r);
            got.set(p);
        });
        UserProfile profile = await(got);
        // The gender tag M comes back as the display string asserted here, while the value 3 under
        // MaleAgeTen comes back unchanged as the male age.
        assertEquals("男性", profile.getProfileGender());
        assertEquals("3", profile.getProfileMaleAge());
    }

    @Test
    public void sandboxChangeWipesSdkData() throws Exception {
        PpSdkTestSupport.register(app);
        File ppsdk = new File(app.getFilesDir(), "ppsdk");
        // Registration has written files under files/ppsdk, which countFiles counts at any depth.
        assertTrue(countFiles(ppsdk) > 0);
        File presetXml = new File(app.getApplicationInfo().dataDir, "shared_prefs/tccm.cfg.xml");
        assertTrue(presetXml.exists());
        SharedPreferences service = app.getSharedPreferences("service_preferences", 0);
        // More than one key must be present before the wipe, and the message lists every entry if
        // the check fails.
        assertTrue(service.getAll().toString(), service.getAll().size() > 1);
        new PushConfigLoader.ConfigurationTask(app, 0).fetch(); // as the first notification writes it
        assertNotNull(PushConfigLoader.load(app));

        // The mode change is produced by turning on FLAG_DEBUGGABLE in the application info before
        // changeMode is called.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        PPSdkManager.changeMode(app);
        assertFalse(presetXml.exists());
        assertEquals(0, countFiles(ppsdk));
        // Only the pp_sandbox key is left in service_preferences after the wipe.
        assertEquals(Collections.singleton("pp_sandbox"), service.getAll().keySet());
        // The stored push configuration is removed as well, so load returns null.
        assertNull(PushConfigLoader.load(app));
    }

    /**
     * Counts plain files under dir at any depth; a missing directory, or one that cannot be
     * listed, counts 0 because listFiles then returns null.
     */
    private static int countFiles(File dir) {
        File[] children = dir.listFiles();
        int n = 0;
        if (children != null) {
            for (File f : children) {
                n += f.isDirectory() ? countFiles(f) : 1;
            }
        }
        return n;
    }
}
