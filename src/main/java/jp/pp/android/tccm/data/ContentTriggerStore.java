/*
 * Keeps per-app registration in the private service_preferences file, one key per field made of a
 * prefix plus the package name, such as "pc_id:" followed by the package. register writes the pc
 * id, version and authenticated flag in one commit and reports whether anything changed; the
 * getters read these keys back, update stamps the time of the last action trigger, and
 * getReceiverIds scans every key to find the apps sharing a pc id. Instances hold only the
 * context, and getInstance makes a new one on each call.
 */
package jp.pp.android.tccm.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SDKを使うアプリ(パッケージ)ごとの登録情報: pc_id、アプリのバージョン、認証済みか、最後にアクション
 * トリガーを受けた時刻. 既定の設定ファイル (service_preferences) に保存する.
 */
public final class ContentTriggerStore {

    private static final String FILE = "service_preferences";
    private static final String PC_ID = "pc_id:";
    private static final String VERSION = "app_version:";
    private static final String AUTH = "authenticated:";
    private static final String UPDATED = "action_updated:";

    private final Context context;

    private ContentTriggerStore(final Context context) {
        this.context = context;
    }

    public static ContentTriggerStore getInstance(final Context context) {
        return new ContentTriggerStore(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * アプリを pc_id で登録し、認証済みにする.
     *
     * @return 登録内容(pc_idかバージョン)が変わればtrue、同じならfalse、登録できなければnull
     */
    public static Boolean register(final Context context, final String pcId, final String app, final String version) {
        // A missing context, pc id or app gives null, the same result as a failed save.
        if (context == null || pcId == null || app == null) {
            return null;
        }
        final SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        final String oldPcId = prefs.getString(PC_ID + app, null);
        final String oldVersion = prefs.getString(VERSION + app, null);
        // A change is a different pc id or a different version, with null compared as a value:
        // stored version 2 against version 3 is a change, and null against a stored 2 is too.
        final boolean changed = !pcId.equals(oldPcId)
                || (version == null ? oldVersion != null : !version.equals(oldVersion));
        final boolean saved = prefs.edit()
                .putString(PC_ID + app, pcId)
                .putString(VERSION + app, version)
                .putBoolean(AUTH + app, true)
                .commit();
        // commit writes synchronously and reports success; only then is the change result
        // returned.
        return saved ? Boolean.valueOf(changed) : null;
    }

    /** 登録されている pc_id (未登録ならnull). */
    public String getPcId(final String app) {
        return app == null ? null : prefs().getString(PC_ID + app, null);
    }

    /** getPcId の別名. */
    public String getSettingValue(final String app) {
        return getPcId(app);
    }

    /** getPcId の別名. */
    public String getKey(final String app) {
        return getPcId(app);
    }

    /** 認証済みか. */
    public Boolean isAuthenticated(final String app) {
        // A null app or an app never registered counts as not authenticated.
        return app == null ? Boolean.FALSE : Boolean.valueOf(prefs().getBoolean(AUTH + app, false));
    }

    /** アプリがアクショントリガーを受けた時刻を記録する. */
    public void update(final String app) {
        prefs().edit().putLong(UPDATED + app, System.currentTimeMillis()).commit();
    }

    /** pc_id で登録されているアプリ(パッケージ)の一覧. */
    public Set<String> getReceiverIds(final String pcId) {
        final Set<String> apps = new HashSet<String>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            // Only keys with the pc id prefix are checked, and the app name is whatever follows
            // that prefix.
            if (entry.getKey().startsWith(PC_ID) && entry.getValue() != null && entry.getValue().equals(pcId)) {
                apps.add(entry.getKey().substring(PC_ID.length()));
            }
        }
        return apps;
    }
}
