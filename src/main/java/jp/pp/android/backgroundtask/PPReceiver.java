/*
 * Handles system and GCM broadcasts for the SDK. Boot, the schedule-manager time-update action and
 * any unrecognised action run TccmManager's pending jobs. Time or locale changes first move the
 * time-trigger alarm ten seconds ahead and re-check the batches, then do the same. A changed GCM
 * registration ID is saved and an update task is scheduled. A received GCM message is split on
 * commas and either scheduled for static-content extraction (code "200") or turned into prefixed
 * trigger signals (code "201").
 */
package jp.pp.android.backgroundtask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.task.GcmIdUpdateTask;
import jp.pp.android.tccm.task.StaticContentExtractionTask;
import jp.pp.android.tccm.timetrigger.TimeEngine;
import jp.pp.android.tccm.content.ContentUtil;

/**
 * 起動完了、時刻変更、GCM登録、メッセージ受信を処理するブロードキャストレシーバです。
 */
public class PPReceiver extends BroadcastReceiver {

    private final static String CODE_200 = "200";
    private final static String CODE_201 = "201";
    /**
     * Prepended to each item of a code-201 message to form a signal name.
     */
    private final static String PREFIX = "cx_";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PPReceiver#onReceive action:" + intent.getAction());
        String action = intent.getAction();
        if ("android.intent.action.BOOT_COMPLETED".equals(action) || "jp.pp.android.schedulemanager.update.time".equals(action)) {
            TccmManager.getInstance(context).runPendingJobs();
        }else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            // GCM IDが変わった場合は保存して更新タスクを登録
            if (registrationId != null) {
                String gcmId = PreferenceHelper.loadString(context, "pp_gcm_id");
                // Comparing with the saved ID avoids scheduling an update when GCM delivers the
                // same ID again.
                if (!registrationId.equals(gcmId)) {
                    PreferenceHelper.saveString(context, "pp_gcm_id", registrationId);
                    GcmIdUpdateTask gcmIdTask = new GcmIdUpdateTask();
                    // The update task starts after 10,000 ms.
                    ScheduleManager.getInstance(context).scheduleRepeating(gcmIdTask, 10000, 0);
                }
            }
            // unregister の場合
            if (unregistered != null) {
                Log.e("PPReceiver#onReceive gcmId is unregistered");
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
        	handleGcmMessage(context, intent);
        } else if ("android.intent.action.TIME_SET".equals(action) || "android.intent.action.LOCALE_CHANGED".equals(action)) {
            // Forces the alarm to ten seconds from now, then lets runDueBatchTasks compare the
            // stored batch times with the changed clock.
            TimeEngine.getInstance(context).updateAlarmDateForce(new Date(System.currentTimeMillis() + 10000));
            BatchTaskScheduler.runDueBatchTasks(context, new Date());
            TccmManager.getInstance(context).runPendingJobs();
        } else {
            TccmManager.getInstance(context).runPendingJobs();
        }
    }

    /**
     * 受信したGCMメッセージを処理します。
     *
     * @param context コンテキスト
     * @param intent  受信したインテント
     */
    private void handleGcmMessage(Context context, Intent intent) {
    	String message = intent.getStringExtra("message");
    	// A null or empty message is ignored, and so is any code other than "200" or "201".
    	if(!TextUtils.isEmpty(message)) {
    	   	Log.d("GCMReceiver#handleMessage message:" + message);
    	   	String[] lists = message.split(","); 
    	   	String code = intent.getStringExtra("code");
    	   	Log.d("GCMReceiver#handleMessage code:" + code);
    	   	if(CODE_200.equals(code)) {
    	   		StaticContentExtractionTask nowTask = new StaticContentExtractionTask(lists);
    	   		ScheduleManager.getInstance(context).scheduleRepeating(nowTask, 1000, 0);
    	   	} else if(CODE_201.equals(code)) {
    	   		ArrayList<String> signalNames = new ArrayList<String>();
    	   		int length = lists.length;
    	   		for (int i = 0; i < length; i ++){
    	   			// For example, the message "a,b" with code "201" yields the signals "cx_a" and
    	   			// "cx_b".
    	   			signalNames.add(PREFIX + lists[i]);
    	   		}
                ContentUtil.processTriggers(context, "pink", signalNames);
    	   	}
    	 
    	}
    }
}
