/*
 * Offers static lookups of the device UUID and of the stored user profile, each taken from the
 * given context.
 */
package jp.pp.android.sdk.entity;

import android.content.Context;

import jp.pp.android.tccm.data.DeviceInfo;
import jp.pp.android.tccm.data.ProfileRepository;
import jp.pp.android.tccm.profile.ContentFilterProfile;

/**
 * サービスのメタ情報を取得するクラス。
 */
public class ServiceInfo {

    /**
     * 利用者を一意に特定する為のパラメータを返す.
     * @param context コンテキスト
     * @return UUID
     */
    public static String getUUID(final Context context) {
        return DeviceInfo.getInstance(context).getUuid();
    }

    /**
     * ユーザープロファイルの取得.
     * @param context コンテキスト
     * @return ユーザープロファイル
     */
    public static UserProfile getUserProfile(final Context context) {
        ContentFilterProfile profile = ProfileRepository
                .load(context);
        // Returns null when no profile could be loaded; otherwise wraps the profile's user profile
        // data in a new UserProfile on each call.
        return (profile == null) ? null
                : new UserProfile(profile.getUserProfileData());
    }
}
