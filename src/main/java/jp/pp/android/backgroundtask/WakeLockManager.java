/*
 * Shares one partial wake lock among holder objects. Each new holder adds one acquire, and repeat
 * acquires by the same holder are ignored. When the last holder releases, the lock is released
 * until it is no longer held and then dropped. Both methods are static and synchronized on the
 * class.
 */
package jp.pp.android.backgroundtask;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashSet;
import java.util.Set;

/**
 * PowerManager.WakeLockを取得の際に、重複して取得しないようにするだけのクラスです。
 */
public final class WakeLockManager {

    /** インスタンス保持 */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Holders are matched by equals and hashCode, so equal objects count as the same holder.
     */
    private static Set<Object> holders = new HashSet<Object>();

    /**
     * WakeLockを保持したいインスタンスからの呼び出しで、WakeLockを確保します。
     *
     * @param context Android Context
     * @param holderInstance WakeLockを保持するインスタンス
     */
    public static synchronized void acquire(Context context,
                                            Object holderInstance) {
        // A null argument or a holder already present is ignored, so the lock count cannot grow
        // twice for one holder.
        if (context == null || holderInstance == null || holders.contains(holderInstance)) {
            return;
        }
        holders.add(holderInstance);

        if (wakeLock == null) {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PP WakeLock");
        }
        // Wake locks count acquires by default; for example holders A and B give a count of 2.
        wakeLock.acquire();
    }

    /**
     * WakeLockをすでに獲得していたインスタンスからの呼び出しで、WakeLockを開放します。
     *
     * @param holderInstance WakeLockを保持していたインスタンス
     */
    public static synchronized void release(Object holderInstance) {
        if (holderInstance == null || wakeLock == null
                || !holders.contains(holderInstance)) {
            return;
        }
        holders.remove(holderInstance);

        // Releasing A from that example leaves a count of 1 with B still holding.
        wakeLock.release();
        if (holders.isEmpty()) {
            // When the last holder leaves, any remaining counts are released before the lock
            // object is discarded.
            while (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }
}
