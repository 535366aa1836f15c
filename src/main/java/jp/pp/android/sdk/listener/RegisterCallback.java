/*
 * Receives the registration result code; PushRegisterCallback treats 1 as success.
 */
package jp.pp.android.sdk.listener;

/**
 * PPSdkManager.register の結果通知.
 */
public interface RegisterCallback {
    void onRegisterComplete(int result);
}
