/*
 * A single method receives the result code once a trigger has been set.
 */
package jp.pp.android.sdk.listener;

/**
 * PPSdkManager.setAppTrigger の結果通知.
 */
public interface SetAppTriggerCallback {
    void onSetAppTriggerComplete(int result);
}
