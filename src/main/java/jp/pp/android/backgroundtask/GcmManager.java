/*
 * Keeps one shared instance that maps GCM sender IDs to BroadcastReceiver classes and delivers
 * registration, unregistration, error and incoming-message intents to those receivers. Each intent
 * is an explicit ordered broadcast limited to the app's own package. The sender map and the
 * registration id are persisted in the "gcm" preferences, and construction reloads them. Adding,
 * changing or removing a sender clears the stored id and queues a one-shot GcmRegistrationTask;
 * setGcmId later stores the new id and broadcasts it to every mapped receiver. The public methods
 * other than registerSenderId's first log line run under the same static lock that getInstance
 * uses, so map and id changes are serialized.
 */
package jp.pp.android.backgroundtask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.pp.android.tccm.common.ConfigChecker;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.task.GcmRegistrationTask;

/**
 * GCMのレジストレーション制御を行うクラスです。
 */
public final class GcmManager {

    /**
     * Created lazily by getInstance; later calls keep this object and only replace its context.
     */
    private static GcmManager instance;

    /**
     * Guards creation of instance and every public read or write of senderIdClasses and gcmId.
     */
    private static Object lock = new Object();

    /** Android Context */
    private Context context;

    /** Google Play Services登録Id */
    private String gcmId;

    /** 有効なGCMセンダーID */
    private final HashMap<String, Class<? extends BroadcastReceiver>> senderIdClasses = new HashMap<String, Class<? extends BroadcastReceiver>>();

    /** GCM未使用フラグ */
    private final boolean gcmUnuseFlag;

    /**
     * 内部的に使用するインスタンス取得メソッドです。
     * 
     * @param context Context
     * @return GcmManager
     */
    public static GcmManager getInstance(Context context) {
        // Only the first call runs the constructor, so the preference reads and alarm scheduling
        // happen once per process; later calls just swap in the newest context.
        synchronized (lock) {
            if (instance == null) {
                instance = new GcmManager(context);
            } else {
                instance.context = context;
            }
            return instance;
        }
    }

    /**
     * 外部からインスタンス生成しないようにprivateにする。
     * 
     * @param context Context
     */
    private GcmManager(Context context) {
        // Must be set before loadSenderIdData and ConfigChecker run, because both read through
        // this context.
        this.context = context;
        String storedGcmId = PreferenceHelper.getString(context, "gcm",
                "gcm_id");
        String lastGcmAppVersion = PreferenceHelper.getString(context,
                "gcm", "gcm_app_version");
        // Null when the package lookup fails; the check below then treats that as a version
        // change.
        String appVersion = getAppVersion(context);
        // A missing or changed versionCode discards the stored registration id and records the new
        // version. An id kept from another app version is never reused; in memory it starts as
        // null.
        if (appVersion == null || !appVersion.equals(lastGcmAppVersion)) {
            PreferenceHelper.putString(context, "gcm",
                    "gcm_id", null);
            PreferenceHelper.putString(context, "gcm",
                    "gcm_app_version", appVersion);
            storedGcmId = null;
        }

        gcmId = storedGcmId;
        // Rebuilds senderIdClasses from the persisted "send_id_data" string written by
        // saveSenderIdData.
        loadSenderIdData();
        // Fixed for the object's lifetime; registerSenderId and unregisterSenderId branch on it to
        // only send error intents.
        gcmUnuseFlag = ConfigChecker.isGcmUnused(context);

        // Alarms are set up only when GCM is in use; with the flag set no registration work is
        // ever scheduled from here.
        if (!gcmUnuseFlag) {
            // GCM使用時のタスク準備
            GcmRegistrationTask.prepareAlarm(context);
            GcmRegistrationTask.scheduleAlarm(context);
        }
    }

    /**
     * エラーをレシーバーに通知する
     * 
     * @param context Context
     * @param error エラー内容
     * @param receiverClass
     *            Senderに紐づいたレシーバー
     */
    private static void sendErrorIntent(Context context, String error,
            Class<? extends BroadcastReceiver> receiverClass) {
        // Explicit intent to the mapped receiver with action REGISTRATION and an "error" extra;
        // the null permission puts no permission requirement on receivers.
        Intent intent = new Intent(context, receiverClass);
        intent.setAction("com.google.android.c2dm.intent.REGISTRATION");
        intent.putExtra("error", error);
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }

    /**
     * Writes each entry as "senderId=receiverClassName" joined by commas; for example {"123" ->
     * com.example.R} becomes "123=com.example.R". HashSet order means entries come out in no fixed
     * order.
     */
    private void saveSenderIdData() {
        Set<String> strings = new HashSet<String>();
        for (Map.Entry<String, Class<? extends BroadcastReceiver>> entry : senderIdClasses
                .entrySet()) {
            strings.add(String.format("%s=%s", entry.getKey(), entry.getValue()
                    .getName()));
        }
        PreferenceHelper.putString(context, "gcm",
                "send_id_data", TextUtils.join(",", strings));
    }

    /**
     * Reverses saveSenderIdData; must run after context is set since it uses its class loader and
     * preferences.
     */
    private void loadSenderIdData() {
        String string = PreferenceHelper.getString(context,
                "gcm", "send_id_data");
        ClassLoader cl = context.getClassLoader();
        if (string != null) {
            // A stored empty string splits to [""], which then yields a one-element pair and is
            // skipped.
            for (String str : string.split(",")) {
                String[] pair = str.split("=");
                // Entries that do not split into exactly two parts on "=", such as "a=b=c", are
                // dropped.
                if (pair != null && pair.length == 2) {
                    try {
                        Class<? extends BroadcastReceiver> receiverClass = (Class<? extends BroadcastReceiver>) cl
                                .loadClass(pair[1]);
                        // Receiver classes the class loader cannot find are left out of the map
                        // rather than failing construction.
                        senderIdClasses.put(pair[0], receiverClass);
                    } catch (ClassNotFoundException e) {
                        // 無視する
                    }
                }
            }
        }
    }

    /**
     * 有効な登録されたSenderIDを取得します。
     * 
     * @return 登録されたSenderID
     */
    public Set<String> getSenderIds() {
        synchronized (lock) {
            // Returns the map's key-set view, so it reflects later register and unregister calls
            // instead of a snapshot.
            return senderIdClasses.keySet();
        }
    }

    /**
     * 外部から受け取ったGCMのデータをIntentに詰めてブロードキャストする
     * 
     * @param gcmData
     *            Bundle GCMからのデータ
     */
    public void sendGcmData(Bundle gcmData) {
        synchronized (lock) {
            Class<? extends BroadcastReceiver> receiverClass = null;
            // gcmDataにはfrom属性に登録しているsenderIdが得られる
            String sendId = gcmData.getString("from");
            Log.d("GCMManager#sendGcmData sendId:" + sendId
                    + " sendIdClass:" + senderIdClasses + " gcmData:"
                    + gcmData);
            if (sendId != null && senderIdClasses.containsKey(sendId)) {
                receiverClass = senderIdClasses.get(sendId);
                Intent intent = new Intent(context, receiverClass);
                intent.setAction("com.google.android.c2dm.intent.RECEIVE");
                // GCMから受け取ったデータ
                intent.putExtras(gcmData);
                intent.setPackage(context.getPackageName());
                context.sendOrderedBroadcast(intent, null);
            }
        }
    }

    /**
     * 登録済みのSenderIdとReceiverClassを削除する。
     * 
     * @param sendId
     *            SenderId
     */
    public void unregisterSenderId(String sendId) {
        // Checked before taking the lock, so a null id throws without touching state.
        if (sendId == null) {
            throw new IllegalArgumentException(" sendId is null ");
        }
        synchronized (lock) {
            // With GCM unused nothing is removed; a mapped receiver only gets an error intent, and
            // an unmapped sender gets nothing.
            if (gcmUnuseFlag) {
                Log.d("GCMManager#unregisterSenderId gcmUnuseFlag:"
                        + gcmUnuseFlag);

                Class<? extends BroadcastReceiver> receiverClass = senderIdClasses
                        .get(sendId);
                if (receiverClass != null) {
                    sendErrorIntent(context, "GCM UNUSE FLAG IS SET",
                            receiverClass);
                }
            } else {
                // Unknown sender ids are ignored with no broadcast.
                if (senderIdClasses.containsKey(sendId)) {
                    // The receiver class is read before removal so it can still be sent the
                    // unregistration notice below.
                    Class<? extends BroadcastReceiver> receiverClass = senderIdClasses
                            .get(sendId);
                    senderIdClasses.remove(sendId);
                    saveSenderIdData();
                    // Clearing the id in memory and preferences makes the next registration
                    // produce a fresh id for the remaining senders.
                    gcmId = null;
                    PreferenceHelper.putString(context, "gcm",
                            "gcm_id", null);

                    // バックグラウンドタスクスケジューラーにタスクを追加
                    if (!senderIdClasses.isEmpty()) {
                        GcmRegistrationTask task = new GcmRegistrationTask();
                        task.setAction("register_gcm");
                        ScheduleManager.getInstance(context).scheduleOnce(task);
                    } else {
                        GcmRegistrationTask task = new GcmRegistrationTask();
                        task.setAction("unregister_gcm");
                        ScheduleManager.getInstance(context).scheduleOnce(task);
                    }

                    // レシーバーに登録解除を通知する
                    Intent intent = new Intent(context, receiverClass);
                    intent.setAction("com.google.android.c2dm.intent.REGISTRATION");
                    // The "unregistered" extra carries the package name, marking this REGISTRATION
                    // intent as an unregistration.
                    intent.putExtra("unregistered", context.getPackageName());
                    intent.setPackage(context.getPackageName());
                    context.sendOrderedBroadcast(intent, null);
                }
            }
        }
    }

    /**
     * Sender IdとIDに紐づくレシーバーを登録する。
     * 保持されるデータ例：["なんとかID", com.example.app.ActiveMessageReceiver1] or
     * ["なんとかID", com.example.app.HogeReceiver2]
     * 
     * @param sendId GCM Sender ID
     * @param receiverClass 受信用Receiverクラス
     */
    public void registerSenderId(String sendId, Class<? extends BroadcastReceiver> receiverClass) {
        Log.d("GCMManager#registerSenderId sendId:" + sendId
                + " receiverClass:" + receiverClass + " sendIdClass:"
                + senderIdClasses);
        // Both arguments are required; null throws before any state is read under the lock.
        if (sendId == null || receiverClass == null) {
            throw new IllegalArgumentException(
                    " sendId is null or receiverClass is null");
        }

        synchronized (lock) {
            // With GCM unused the passed receiver always gets an error intent, whether or not the
            // sender was mapped before.
            if (gcmUnuseFlag) {
                Log.d("GCMManager#registerSenderId sendGcmErrorIntent:"
                        + "GCM UNUSE FLAG IS SET");

                sendErrorIntent(context, "GCM UNUSE FLAG IS SET", receiverClass);
            } else if (!senderIdClasses.containsKey(sendId)
                    || !receiverClass.equals(senderIdClasses.get(sendId))) {
                // A new sender, or a known sender with a different receiver, replaces the mapping,
                // persists it, clears the id and queues registration.
                senderIdClasses.put(sendId, receiverClass);
                saveSenderIdData();
                gcmId = null;
                PreferenceHelper.putString(context, "gcm",
                        "gcm_id", null);

                GcmRegistrationTask task = new GcmRegistrationTask();
                task.setAction("register_gcm");
                ScheduleManager.getInstance(context).scheduleOnce(task);
            } else {
                // Re-registering an identical pair queues no task; if an id is already known it is
                // re-sent only to that sender's receiver.
                if (gcmId != null) {
                    sendGcmId(gcmId, sendId);
                }
            }
        }
    }

    /**
     * A null sendId broadcasts the id to every mapped receiver; otherwise only that sender's
     * receiver gets it.
     */
    private void sendGcmId(String gcmId, String sendId) {
        if (sendId == null) {
            for (Map.Entry<String, Class<? extends BroadcastReceiver>> e : senderIdClasses
                    .entrySet()) {
                Log.d("GCMManager#sendGcmId gcmId:" + gcmId
                        + " sendId:" + sendId + " key:" + e.getKey());
                sendRegistrationIntent(context, gcmId, e.getValue());
            }
        } else {
            // From registerSenderId this lookup runs only after containsKey and equals succeeded,
            // so a receiver is present.
            Class<? extends BroadcastReceiver> receiverClass = senderIdClasses
                    .get(sendId);
            sendRegistrationIntent(context, gcmId, receiverClass);
        }
    }

    /**
     * GCMのRegistration Idを更新し、各Receiverにブロードキャストする
     * 
     * @param gcmId GCM Registration ID
     */
    public void setGcmId(String gcmId) {
        // Stores the id in memory and preferences before broadcasting, so receivers see the same
        // value a restart would reload.
        synchronized (lock) {
            this.gcmId = gcmId;
            PreferenceHelper.putString(context, "gcm",
                    "gcm_id", gcmId);
            sendGcmId(gcmId, null);
        }
    }

    /**
     * The parameter named sendId carries the registration id, which is placed in the
     * "registration_id" extra.
     */
    private static void sendRegistrationIntent(Context context, String sendId,
            Class<? extends BroadcastReceiver> receiverClass) {
        Intent intent = new Intent(context, receiverClass);
        intent.setAction("com.google.android.c2dm.intent.REGISTRATION");
        intent.putExtra("registration_id", sendId);
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }

    /**
     * Returns versionCode as a decimal string, for example 42 gives "42"; null when the package is
     * not found.
     */
    private static String getAppVersion(Context context) {
        String result = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            result = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // 無視
        }
        return result;
    }

}
