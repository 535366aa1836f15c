/*
 * Receives the obtained user profile together with the request's result code.
 */
package jp.pp.android.sdk.listener;

import jp.pp.android.sdk.entity.UserProfile;

/**
 * PPSdkManager.obtainUserProfile の結果通知.
 */
public interface ObtainUserProfileCallback {
    void onObtainUserProfile(UserProfile userProfile, int result);
}
