/*
 * Decides whether push may be received by checking installed packages against a priority map. It
 * also reads and writes that decision as a "1" or "0" preference under push_enable_flag_key.
 */
package jp.pp.android.push;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.pp.android.tccm.common.PreferenceHelper;

/**
 * プッシュ通知関連のユーティリティ
 */
public final class PushUtils {

    /**
     * 指定の条件（プッシュ優先度、パッケージの優先度のマップ）より、各パッケージがインストールされているかどうか判断し、
     * プッシュ通知の受け取りを許可するかどうかを判断します。<br>
     *
     * @param priorityLevel プッシュ優先度
     * @param pkgPriorities パッケージの優先度マップ
     * @return true: プッシュ通知の受け取りを許可 false: 対象パッケージがインストールされている null: 優先度設定なし
     */
    public static Boolean checkPackagesNotInstalled(Context context,
                                                    final int priorityLevel, final HashMap<String, Integer> pkgPriorities) {
        // With priorityLevel 3 and the map {a=1, b=5, c=null}, only a qualifies, because its value
        // lies between 0 and 3. If a is installed the result is false; otherwise it is true. A
        // priorityLevel of 1 returns true without checking any package.
        if (priorityLevel <= 0 || pkgPriorities == null) {
            // プッシュ優先度が0以下もしくはパッケージの優先度マップがnullの場合は優先度設定がないので null を返す
            return null;
        } else if (priorityLevel == 1 || pkgPriorities.isEmpty()) {
            // 優先度は1もしくはパッケージの優先度マップが空の場合はプッシュ通知受け取りを許可
            return true;
        } else {
            // 比較対象のリストを保持するためのList
            final List<String> packages = new ArrayList<>();

            // パッケージの優先度マップの要素を見る
            for (final Iterator<Map.Entry<String, Integer>> itr = pkgPriorities.entrySet().iterator(); itr.hasNext(); ) {
                final Map.Entry entry = itr.next();
                final Integer value = (Integer) entry.getValue();
                // Null priorities, negative priorities and priorities above priorityLevel are
                // skipped.
                if (value != null && value >= 0 && value <= priorityLevel) {
                    packages.add((String) entry.getKey());
                }
            }

            // 対象パッケージが1つでもインストールされていればfalse
            for (final Iterator<String> itr = packages.iterator(); itr.hasNext(); ) {
                // The loop stops at the first installed candidate. If none is installed, or no
                // entry qualified, the result is true.
                if (isPackageInstalled(context, itr.next())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 指定のパッケージ（packageName）がインストールされているかチェックします。<br>
     *
     * @param context     コンテキストオブジェクト
     * @param packageName パッケージ名
     * @return true: パッケージがインストールされている false: パッケージがインストールされていない
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException is the only sign that the package is absent; the returned info
            // is not used.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static boolean isPushEnabled(Context context) {
        String flag = PreferenceHelper.get(context, "push_enable_flag_key");
        // An absent value, or any value other than "0", counts as enabled, so before any write the
        // result is true.
        return !"0".equals(flag);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        isPushEnabled(context);
        // The value is always stored as "1" or "0", which is the form isPushEnabled reads.
        PreferenceHelper.put(context, "push_enable_flag_key", enabled ? "1" : "0");
    }
}
