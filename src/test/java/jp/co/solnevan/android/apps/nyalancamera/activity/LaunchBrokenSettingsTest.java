/*
 * Serves a settings file cut down to its first 80 characters and checks that launch, after failing
 * to parse it, leaves the stop date already saved in preferences as it was.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.solnevan.android.apps.nyalancamera.AppHost;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job: launch, when the settings file comes cut short. */
@RunWith(RobolectricTestRunner.class)
public class LaunchBrokenSettingsTest {

    /**
     * Cutting the built settings string down with substring(0, 80) leaves it incomplete, so a
     * parse of it fails.
     */
    @ClassRule
    public static final AppHost.ClassHost HOST = new AppHost.ClassHost(
            AppHost.settings("Maintenance tonight", "Service ended", "2099/01/01 00:00:00").substring(0, 80));

    @Rule
    public final TestRule reset = AppHost.resetAfterEach();

    @Test
    public void aSettingsFileThatFailsToParseKeepsTheSavedStopDate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String stopDate = "jp.co.solnevan.android.apps.nyalancamera.stop_date_time";
        // The preferences hold the same stop date the full file would carry; if the failed parse
        // cleared it or replaced it, the assertion below would fail.
        prefs.edit().putString(stopDate, "2099/01/01 00:00:00").commit();
        // AsyncTask bodies run inline on the calling thread, so the settings fetch and parse
        // finish during setup and the looper idle, before the assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("2099/01/01 00:00:00", prefs.getString(stopDate, null));
    }
}
