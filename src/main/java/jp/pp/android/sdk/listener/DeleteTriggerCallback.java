/*
 * A single method receives the result code of a trigger deletion.
 */
package jp.pp.android.sdk.listener;

/**
 * PPSdkManager.deleteAppTrigger の結果通知.
 */
public interface DeleteTriggerCallback {
    void onDeleteTriggerComplete(int result);
}
