/*
 * A single method receives the result code once a preset has been set.
 */
package jp.pp.android.sdk.listener;

/**
 * PPSdkManager.setPreset の結果通知.
 */
public interface SetPresetCallback {
    void onSetPresetComplete(int result);
}
