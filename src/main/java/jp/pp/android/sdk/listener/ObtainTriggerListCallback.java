/*
 * Receives the app's triggers as a list of Trigger, together with the request's result code.
 */
package jp.pp.android.sdk.listener;

import java.util.ArrayList;

import jp.pp.android.sdk.entity.Trigger;

/**
 * PPSdkManager.obtainAppTriggerList の結果通知.
 */
public interface ObtainTriggerListCallback {
    void onObtainTriggerListComplete(ArrayList<Trigger> triggerList, int result);
}
