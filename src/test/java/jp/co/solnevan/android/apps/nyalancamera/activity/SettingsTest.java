/*
 * Opens SettingsActivity once the SDK's start has completed, with the app-key check shadowed so
 * the start gets that far. Unchecking push must show up as the SDK's push_config preset "0", and
 * the terms and privacy entries each show their URL string in a dialog. click() selects a
 * preference through the screen's item-click path. preset() asks the SDK for one preset value and
 * polls until the callback supplies it.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.util.ArrayList;

import jp.co.solnevan.android.apps.nyalancamera.AppHost;
import jp.co.solnevan.android.apps.nyalancamera.R;
import jp.pp.android.sdk.PPSdkManager;
import jp.pp.android.sdk.entity.Preset;
import jp.pp.android.tccm.util.ShadowAppKeyValidator;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: settings (push on/off reaching the SDK's preset, terms, privacy, about with the version). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.PlatformDialogs.class)
public class SettingsTest {

    @ClassRule
    public static final AppHost.ClassHost HOST = new AppHost.ClassHost(AppHost.settings("", "", ""));

    @Rule
    public final TestRule reset = AppHost.resetAfterEach();

    /**
     * PlatformDialogs from the class-level config and ShadowAppKeyValidator from this method are
     * both active, so the app's SDK start goes past the point where LaunchTest sees it stop.
     */
    @Test
    @Config(shadows = ShadowAppKeyValidator.class)
    public void pushOffReachesTheSdkAndTheDialogsShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's start is through with the SDK (its push preset comes from the start's setting)
        assertTrue(AppHost.runUntilSdkDone());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        Preference about = activity.findPreference(SettingsActivity.KEY_ABOUT);
        // The about summary is the about_summary format filled in with the version "1.0".
        assertEquals(app.getString(R.string.about_summary, "1.0"), about.getSummary().toString());

        CheckBoxPreference push = (CheckBoxPreference) activity.findPreference(SettingsActivity.KEY_PUSH);
        // Push starts checked, and the first click turns it off.
        assertTrue(push.isChecked());
        click(activity, push);
        assertFalse(push.isChecked());
        // The preset is written asynchronously, so the test polls until the SDK reports "0" for
        // push_config.
        assertTrue(AppHost.runUntil(() -> "0".equals(preset(app, "push_config"))));

        click(activity, activity.findPreference(SettingsActivity.KEY_TERMS));
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.terms_url), shadowOf(terms).getMessage().toString());
        // The terms dialog is dismissed first, so the latest dialog read next is the privacy one.
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(activity, activity.findPreference(SettingsActivity.KEY_PRIVACY));
        assertEquals(app.getString(R.string.privacy_url),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Finds the preference's position among the screen's top-level entries and passes it to
     * onItemClick, which is how a list tap on that row arrives; a preference that is not found
     * this way makes the test fail with its key as the message.
     */
    private static void click(SettingsActivity activity, Preference preference) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i) == preference) {
                screen.onItemClick(null, null, i, 0);
                return;
            }
        }
        throw new AssertionError(preference.getKey());
    }

    /**
     * A one-element array holds the result because a lambda can only write through an effectively
     * final reference; the callback keeps the value of the preset whose id matches.
     */
    private static String preset(Application app, String id) {
        String[] value = new String[1];
        PPSdkManager.obtainPreset(app, app.getString(R.string.pp_auth_key), new String[] {id},
                (ArrayList<Preset> presets, int result) -> {
                    for (Preset preset : presets) {
                        if (id.equals(preset.getPresetId())) {
                            value[0] = preset.getPresetValue();
                        }
                    }
                });
        try {
            // The boolean runUntil returns is not checked; if no matching preset arrived, value[0]
            // stays null, and the caller's "0".equals check reads that as not yet.
            AppHost.runUntil(() -> value[0] != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return value[0];
    }
}
