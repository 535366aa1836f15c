/*
 * Gives the device a stable random UUID, read through PreferenceHelper or generated and stored on
 * first construction. One instance is shared under a static lock; release drops it, and the next
 * getInstance builds a new one that reads the stored UUID back. getStoredItemCount counts rows of
 * the logging database through the shared instance's context.
 */
package jp.pp.android.tccm.data;

import android.content.Context;
import android.database.DatabaseUtils;

import java.util.UUID;

import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.content.db.LoggingDbHelper;

/**
 * 端末を一意に表すUUID. 初回に生成して既定の設定ファイルに保存する.
 */
public final class DeviceInfo {

    private static final String KEY_UUID = "pp_uuid";

    private static final Object lock = new Object();
    private static DeviceInfo instance;

    private final Context context;
    private final String uuid;

    private DeviceInfo(final Context context) {
        this.context = context;
        String stored = PreferenceHelper.get(context, KEY_UUID);
        // Only a missing value triggers a new UUID, so once stored the same UUID survives restarts
        // and releases.
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            PreferenceHelper.put(context, KEY_UUID, stored);
        }
        this.uuid = stored;
    }

    public static DeviceInfo getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new DeviceInfo(context);
            }
            return instance;
        }
    }

    /** UUIDを用意する. */
    public static void init(final Context context) {
        getInstance(context);
    }

    /** 保持しているインスタンスを解放する. */
    public static void release() {
        synchronized (lock) {
            instance = null;
        }
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * 送信待ちで端末に溜まっているログ件数 (ログDBの行数). 未初期化なら0.
     */
    public static int getStoredItemCount() {
        final DeviceInfo info;
        // The instance is copied under the lock and queried outside it, so the database work does
        // not hold the lock; without an instance there is no context and the count is 0.
        synchronized (lock) {
            info = instance;
        }
        if (info == null) {
            return 0;
        }
        try {
            // Every row of feedback is counted, whatever its update class, and a query failure
            // also gives 0.
            return (int) DatabaseUtils.queryNumEntries(
                    LoggingDbHelper.getInstance(info.context).getReadableDatabase(), "feedback");
        } catch (Exception e) {
            return 0;
        }
    }
}
