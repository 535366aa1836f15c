/*
 * Receives GCM broadcasts and, unless ConfigChecker reports the SDK disabled, routes registration
 * results and incoming messages. Messages go straight to GcmManager. A registration result either
 * stores the new ID, resets the retry delay, or schedules a registration retry whose delay doubles
 * after each SERVICE_NOT_AVAILABLE error. The retry delay is kept as text under "gcm_back_off" in
 * the "gcm" preferences, so it carries over between broadcasts.
 */
package jp.pp.android.backgroundtask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.pp.android.tccm.common.ConfigChecker;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.task.GcmRegistrationTask;

/**
 * GCM受信サポートの為のブロードキャストレシーバです。 GCM登録、メッセージ受信されると送信され、実際の処理は実装クラス内で行います。
 */
public class GCMReceiver extends BroadcastReceiver {

    /**
     * GCMリトライの場合の遅延間隔の初期値（秒）です. リトライの遅延時間は x 秒、2x秒、4x秒、8x秒、16x秒、 ... と倍数になります。
     */
    private final int DEFAULT_BACKOFF = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GCMReceiver#onReceive action:" + intent.getAction());
        // The disabled check runs before the action is inspected, so no registration or message is
        // processed while disabled.
        if(ConfigChecker.isDisabled(context)){
        	return;
        }
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            handleRegistration(context, intent);
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            handleMessage(context, intent);
        }
    }

    /**
     * GCMデータを受信した際の処理です。 受信したデータをGcmManagerに渡します。
     */
    private void handleMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        GcmManager gcmManager = GcmManager.getInstance(context);
        gcmManager.sendGcmData(extras);
    }

    /**
     * GCMの登録処理結果を処理します。 登録IDを渡したり、 エラー発生の場合のリトライ設定を行います。
     */
    private void handleRegistration(final Context context, Intent intent) {
        Log.d("GCMReceiver#handleRegistration intent:" + intent);
        // tempIntent is a copy that is used only for logging.
        Intent tempIntent = new Intent(intent);
        Log.d("GCMReceiver#handleRegistration tempIntent:" + tempIntent);
        Log.d("GCMReceiver#handleRegistration intent.getExtras():" + intent.getExtras().keySet());
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");

        Log.d("GCMReceiver#handleRegistration unregistered:" + unregistered);
        // registration_id, unregistered and error are checked independently, so an intent carrying
        // more than one of them runs each matching branch.
        if (registrationId != null) {
            // リトライ間隔を初期値に戻します。
            PreferenceHelper.putString(context, "gcm", "gcm_back_off", String.valueOf(DEFAULT_BACKOFF));
            Log.d("handleRegistration retistrationId:  " + registrationId);
            GcmManager.getInstance(context).setGcmId(registrationId);
        }
        if (unregistered != null) {
            // リトライ間隔を初期値に戻します。
            PreferenceHelper.putString(context, "gcm", "gcm_back_off", String.valueOf(DEFAULT_BACKOFF));
            Log.d("handleRegistration unretistrationI ");
        }
        // errorの時の処理です。
        if (error != null) {
            // Only SERVICE_NOT_AVAILABLE is retried; any other error code is logged and dropped.
            if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // SERVICE_NOT_AVAILABLE 再送する。
                Log.d("SERVICE_NOT_AVAILABLE");
                String backOffStr = PreferenceHelper.getString(context, "gcm", "gcm_back_off");
                int backOff = 0;
                try {
                    // A missing or non-numeric stored value makes parseInt throw, which leaves
                    // backOff at 0.
                    backOff = Integer.parseInt(backOffStr);
                } catch (NumberFormatException e) {
                    // nop
                }
                // Starting with no stored value, the delays run 1, 2, 4, and so on up to 256
                // seconds. Because 256 is still below 300, the next delay is 512, and from then on
                // it stays at 512. After a success resets the value to 1, the next error gives 2.
                if (backOff == 0) {
                    backOff = DEFAULT_BACKOFF;
                } else if (backOff < 300) {
                    backOff *= 2;
                }
                PreferenceHelper.putString(context, "gcm", "gcm_back_off", String.valueOf(backOff));
                Log.d("backOff:" + backOff);
                GcmRegistrationTask task = new GcmRegistrationTask();
                // an error never carries a registration id: the retry repeats the registration
                String jobName = "register_gcm";
                task.setAction(jobName);
                // backOff is in seconds, so it is multiplied by 1000 to give the delay in
                // milliseconds.
                ScheduleManager.getInstance(context).scheduleRepeating(task, backOff * 1000, 0);

            } else {
                Log.d("Received error: " + error);
            }
        }
    }
}
