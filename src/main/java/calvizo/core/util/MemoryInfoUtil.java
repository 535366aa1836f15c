/*
 * Reports memory figures for the app heap, taken from Runtime, and for the whole system, taken
 * from ActivityManager. init must run with a Context before any system method (getSystemFree,
 * isSystemLowMemory, getSystemThreshold, getRemainsToSystemThreshold). Those methods refresh one
 * shared static MemoryInfo on each call.
 */
package calvizo.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class MemoryInfoUtil {
    
    /**
     * Set by init, and every system query reads through it, so those queries fail until init has
     * run.
     */
    private static ActivityManager activityManager;
    private static ActivityManager.MemoryInfo sMemoryInfo;
    
    private static long sSystemTotalSize = 0;
    
    private MemoryInfoUtil() {
    }
    
    public static void init(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        sMemoryInfo = new ActivityManager.MemoryInfo();
    }
    
    /**
     * Fills sMemoryInfo in place; without init the debug warning is logged and the following call
     * then throws NullPointerException.
     */
    private static void refreshMemoryInfo() {
        if (ConfigUtil.isDebug() && activityManager == null) {
            Log.w("r2core", "Not initialized.");
        }
        activityManager.getMemoryInfo(sMemoryInfo);
    }
    
    public static long getSystemFree() {
        refreshMemoryInfo();
        return sMemoryInfo.availMem;
    }
    
    public static long getAppMax() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long getAppTotal() {
        return Runtime.getRuntime().totalMemory();
    }
    
    public static long getAppFree() {
        return Runtime.getRuntime().freeMemory();
    }
    
    /**
     * Heap currently allocated minus its free part: with total 64 MB and free 16 MB this is 48 MB.
     */
    public static long getAppUsed() {
        return getAppTotal() - getAppFree();
    }

    /**
     * Room before the heap limit is reached: with max 256 MB and used 48 MB this is 208 MB.
     */
    public static long getAppFreeToOutOfMemory() {
        return getAppMax() - getAppUsed();
    }

    /**
     * How far the heap can still grow: with max 256 MB and total 64 MB this is 192 MB.
     */
    public static long getAppRemainsToMax() {
        return getAppMax() - getAppTotal();
    }
    
    public static boolean isCloseToAppOutOfMemory() {
        if (ConfigUtil.isDebug()) {
            Log.w("r2core", "getAppTotal() / getAppMax() : " + getAppTotal() / (float) getAppMax());
            Log.w("r2core", "getAppUsed() / getAppMax() : " + getAppUsed() / (float) getAppMax());
        }
        // True once more than half of the maximum heap is in use: 130 MB used of 256 MB gives
        // 0.51, which returns true.
        return getAppUsed() / (float) getAppMax() > 0.5f;
    }
    
    public static boolean isSystemLowMemory() {
        refreshMemoryInfo();
        return sMemoryInfo.lowMemory;
    }
    
    public static long getSystemThreshold() {
        refreshMemoryInfo();
        return sMemoryInfo.threshold;
    }
    
    public static long getRemainsToSystemThreshold() {
        // Goes negative once available system memory drops below the low-memory threshold.
        return getSystemFree() - getSystemThreshold();
    }
}
