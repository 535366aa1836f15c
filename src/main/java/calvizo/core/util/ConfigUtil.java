package calvizo.core.util;

import android.util.Log;

/**
 * Library settings.
 */
public final class ConfigUtil {

    private static final String TAG = "r2core";

    private ConfigUtil() {
    }

    /**
     * @return true when the library's debug output is switched on: the log tag "r2core" is loggable at DEBUG
     *         (adb shell setprop log.tag.r2core DEBUG).
     */
    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
