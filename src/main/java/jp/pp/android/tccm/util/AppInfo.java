/*
 * Static helpers that read the host app's identity from its Context and write content-state
 * records. The name, ID and info methods all start from the package name, and the key comes from a
 * string resource looked up by name. record and scheduleNotification build an "@"-joined key with
 * join and a minute-precision time with format. They then store the pair through ContentStateStore
 * under state type 0 or 1, the same type numbers that ContentHttpUtil posts. getNestedIntMap turns
 * a two-level profile subtree into nested maps.
 */
package jp.pp.android.tccm.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import jp.pp.android.tccm.content2.ContentStateStore;
import jp.pp.android.tccm.profile.ProfileNode;

/**
 * SDKを組み込んだアプリの情報と、アプリに関わる記録.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /** アプリ(パッケージ)名. */
    public static String getAppName(final Context context) {
        return context.getPackageName();
    }

    /** 設定の取得などに使うアプリID (パッケージ名). */
    public static String getAppId(final Context context) {
        return context.getPackageName();
    }

    /**
     * アプリの認証キー: アプリのリソース string/pp_auth_key. 無ければnull.
     */
    public static String getAppKey(final Context context) {
        // getIdentifier returns 0 when the package has no string resource of that name, and that
        // case is mapped to null before getString is ever called.
        final int id = context.getResources().getIdentifier("pp_auth_key", "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /** ログ用のアプリ情報 "パッケージ名/versionName". */
    public static String getInfo(final Context context) {
        // If the package lookup fails, version stays null and string concatenation yields
        // "a.b/null" instead of, for example, "a.b/1.0".
        String version = null;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // no version
        }
        return context.getPackageName() + "/" + version;
    }

    /**
     * path の下の子ごとに、その子の子の名前と整数値の表を作る. パスが無ければnull.
     */
    public static HashMap<String, HashMap<String, Integer>> getNestedIntMap(final ProfileNode data, final String path) {
        final ProfileNode node = data.getChild(path);
        if (node == null) {
            return null;
        }
        final HashMap<String, HashMap<String, Integer>> map = new HashMap<String, HashMap<String, Integer>>();
        for (ProfileNode child : node.getChildren()) {
            final HashMap<String, Integer> inner = new HashMap<String, Integer>();
            for (ProfileNode leaf : child.getChildren()) {
                try {
                    // Leaves whose value Integer.valueOf rejects are skipped, so a child with only
                    // non-numeric leaves still appears with an empty inner map; a repeated leaf or
                    // child name keeps the last value put.
                    inner.put(leaf.getName(), Integer.valueOf(leaf.getValue("")));
                } catch (NumberFormatException e) {
                    // not a number
                }
            }
            map.put(child.getName(), inner);
        }
        return map;
    }

    /**
     * コンテント(CA_ トリガー)の捕捉を記録する (状態種別0, フィードバック待ち).
     */
    public static void record(final Context context, final String campaignId, final String contentId,
            final String pcId, final String tag, final Calendar cal) {
        ContentStateStore.putState(context, 0, join(campaignId, contentId, pcId, tag), format(cal));
    }

    /**
     * 日時有効なコンテントの通知予約を記録する (状態種別1, フィードバック待ち).
     */
    public static void scheduleNotification(final Context context, final String app, final String contentId,
            final String pcId, final String pcId2, final Calendar cal) {
        ContentStateStore.putState(context, 1, join(app, contentId, pcId, pcId2), format(cal));
    }

    private static String join(final String... parts) {
        final ArrayList<String> list = new ArrayList<String>();
        for (String p : parts) {
            // Null parts become empty strings so the field count stays fixed: join("k", null, "p",
            // "t") gives "k@@p@t".
            list.add(p == null ? "" : p);
        }
        return android.text.TextUtils.join("@", list);
    }

    private static String format(final Calendar cal) {
        // The "yyyy/MM/dd HH:mm" pattern drops seconds and milliseconds, and a new formatter per
        // call means none is shared.
        return new SimpleDateFormat(DateRange.FORMAT, Locale.ENGLISH).format(cal.getTime());
    }
}
