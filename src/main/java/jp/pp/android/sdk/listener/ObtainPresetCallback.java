/*
 * Receives the presets obtained as a list, together with the request's result code.
 */
package jp.pp.android.sdk.listener;

import java.util.ArrayList;

import jp.pp.android.sdk.entity.Preset;

/**
 * PPSdkManager.obtainPreset の結果通知.
 */
public interface ObtainPresetCallback {
    void onObtainPresetComplete(ArrayList<Preset> presetList, int result);
}
