package com.zalsavo.faar.service;

import android.content.Context;
import android.os.PowerManager;

/**
 * A partial wake lock named after its owner, held from acquire to release.
 */
public final class WakeLockHolder {
    private final PowerManager.WakeLock wakeLock;

    public WakeLockHolder(Context context, String name) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
        wakeLock.setReferenceCounted(false);
    }

    public void acquire() {
        wakeLock.acquire();
    }

    public void release() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
