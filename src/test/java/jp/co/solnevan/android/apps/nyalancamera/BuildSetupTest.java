/*
 * Checks that the manifest's label and the compiled string resources reach the Robolectric app:
 * the label resource must read "NyalanCamera" and match R.string.app_name as the package manager
 * loads it.
 */
package jp.co.solnevan.android.apps.nyalancamera;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest and the aapt-built resources reach the running app. */
@RunWith(RobolectricTestRunner.class)
public class BuildSetupTest {

    @Test
    public void manifestAndResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = context.getApplicationInfo();
        assertEquals("NyalanCamera", context.getString(info.labelRes));
        assertEquals(context.getString(R.string.app_name), info.loadLabel(context.getPackageManager()).toString());
    }
}
