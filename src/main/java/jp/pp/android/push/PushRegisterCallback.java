/*
 * When registration reports result 1, sends the preset push_config with value "1" under the given
 * auth key. Any other result is only logged.
 */
package jp.pp.android.push;

import android.content.Context;

import jp.pp.android.sdk.PPSdkManager;
import jp.pp.android.sdk.entity.Preset;
import jp.pp.android.sdk.listener.RegisterCallback;
import jp.pp.android.tccm.logging.Log;

/**
 * Registration made without the opt-in dialog: once registered, the push_config preset "1" is sent
 * to the service.
 */
public final class PushRegisterCallback implements RegisterCallback {

    private final Context context;

    private final String authKey;

    public PushRegisterCallback(final Context context, final String authKey) {
        this.context = context;
        this.authKey = authKey;
    }

    @Override
    public void onRegisterComplete(final int result) {
        Log.d("PushRegisterCallback#onRegisterComplete result:" + result);
        // 1 is the success result, the same value RegisterErrorHandler treats as success.
        if (result == 1) {
            final Preset preset = new Preset();
            preset.setPresetId("push_config");
            preset.setPresetValue("1");
            // No callback is passed, so whether the preset was stored is never reported back.
            PPSdkManager.setPreset(context, authKey, preset, null);
        }
    }
}
