/*
 * Reads SDK settings: whether the app is a debuggable build, and the stored start, push, GPS and
 * quality flags. Each flag is compared with a fixed string, with the literal first. A missing
 * (null) value therefore gives a default instead of throwing: an unset start counts as disabled,
 * an unset push flag as GCM in use, and unset presets as off.
 */
package jp.pp.android.tccm.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * SDKの動作設定の判定.
 */
public final class ConfigChecker {

    private ConfigChecker() {
    }

    /**
     * サンドボックス(開発用)モードか. デバッグ可能なビルドで動いている場合にサンドボックスとする.
     */
    public static boolean isSandbox(final Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * SDKが停止しているか (tccm.cfg の start が "1" でない).
     */
    public static boolean isDisabled(final Context context) {
        return !"1".equals(PreferenceHelper.getString(context, "tccm.cfg", "start"));
    }

    /**
     * GCMを使わないか (プッシュが無効にされている).
     */
    public static boolean isGcmUnused(final Context context) {
        return "0".equals(PreferenceHelper.get(context, "push_enable_flag_key"));
    }

    /** プリセット gps_config が "1" か. */
    public static boolean isGpsEnabled(final Context context) {
        return "1".equals(PreferenceHelper.getString(context, "preset", "gps_config"));
    }

    /** プリセット quality_config が "1" か. */
    public static boolean isQualityEnabled(final Context context) {
        return "1".equals(PreferenceHelper.getString(context, "preset", "quality_config"));
    }
}
