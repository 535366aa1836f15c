/*
 * Static entry points for the host app. Most of them pack their arguments, the package name and
 * the SDK version into a Bundle, then bind a MessengerConnection to this app's TCCMService. Each
 * reply callback first unbinds that connection. It then decodes the Bundle (JSON lists, a
 * serialised profile map or a plain result int) and calls the listener if one was given. When
 * bindService returns false, no reply will come, so the listener is called at once with result 5.
 * The remaining methods read or write preferences, call TccmManager or GcmManager directly, or
 * reach an optional plugin through reflection.
 */
package jp.pp.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jp.pp.android.storage.AppDataCleaner;
import jp.pp.android.sdk.entity.LocationHistory;
import jp.pp.android.sdk.entity.Preset;
import jp.pp.android.sdk.entity.Trigger;
import jp.pp.android.sdk.entity.UserProfile;
import jp.pp.android.sdk.listener.DeleteTriggerCallback;
import jp.pp.android.sdk.listener.ObtainPresetCallback;
import jp.pp.android.sdk.listener.ObtainTriggerListCallback;
import jp.pp.android.sdk.listener.ObtainUserProfileCallback;
import jp.pp.android.sdk.listener.RegisterCallback;
import jp.pp.android.sdk.listener.SetAppTriggerCallback;
import jp.pp.android.sdk.listener.SetPresetCallback;
import jp.pp.android.backgroundtask.GcmManager;
import jp.pp.android.backgroundtask.JsonUtils;
import jp.pp.android.backgroundtask.TCCMService;
import jp.pp.android.backgroundtask.TccmManager;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.profile.ProfileNode;
import jp.pp.android.tccm.common.ConfigChecker;
import jp.pp.android.tccm.data.DeviceInfo;
import jp.pp.android.tccm.common.PreferenceHelper;

/**
 * SDKが利用するサービス（TCCMService）との連携を管理します。<br>
 */
public final class PPSdkManager {

    /**
     * SDKのバージョン<br>
     */
    protected static final String DEFAULT_VERSION = "1.00.000";

    /**
     * This value is sent as pc_id, and only register sends it.
     */
    protected static final String DEFAULT_PC_ID = "pink";

    /**
     * 前回の動作モード（サンドボックス）を保存するキー<br>
     */
    protected static final String SANDBOX = "pp_sandbox";

    /**
     * changeMode writes and compares the literals "1" and "0" directly, not these constants.
     */
    protected static final String SANDBOX_ON = "1";

    protected static final String SANDBOX_OFF = "0";

    private PPSdkManager() {
    }

    private static final String TAG = "ProfilePassportSdkManager";

    /**
     * These are only initial capacities for the argument Bundles; they size the map but do not
     * limit how many keys it can hold.
     */
    private static final int MN3 = 3;

    private static final int MN4 = 4;

    private static final int MN5 = 5;

    /**
     * Uses an explicit intent to this app's own TCCMService. BIND_AUTO_CREATE starts the service
     * if it is not running. Callers use the returned flag to decide whether to report result 5
     * themselves.
     */
    private static boolean bindTCCMService(Context context, MessengerConnection handler) {
        Intent intent = new Intent(context, TCCMService.class).setPackage(context.getPackageName());
        return context.bindService(intent, handler, Context.BIND_AUTO_CREATE);
    }

    /**
     * 動作モード（サンドボックス）が前回から変わった場合はアプリデータをクリアします<br>
     */
    public static void changeMode(Context context) {
        boolean sandBox = ConfigChecker.isSandbox(context);
        String sandBoxPre = PreferenceHelper.get(context, SANDBOX);
        Log.d(SANDBOX + ":sandBoxPre:" + sandBoxPre);
        // Suppose the stored value is "1" and isSandbox is now false. Then false != true, so the
        // app data is cleared. If the stored value is null, as on the first run, no comparison is
        // made and nothing is cleared.
        if (sandBoxPre != null) {
            if (sandBox != "1".equals(sandBoxPre)) {
                // 前回とモードが変わった場合クリアする
                Log.d(SANDBOX + ":mode change.");
                new AppDataCleaner().clean(context);
            } else {
                Log.d(SANDBOX + ":mode do not change.");
            }
        }
        // The current mode is always recorded, so the next call compares against this run's mode.
        PreferenceHelper.put(context, SANDBOX, sandBox ? "1" : "0");
    }

    /**
     * アプリトリガーを削除します。<br>
     *
     * @param context    コンテキストオブジェクト
     * @param appAuthKey 認証キー
     * @param triggerId  トリガーID
     * @param listener   アプリトリガーを削除する際にコールバックするリスナー
     */
    public static void deleteAppTrigger(Context context,
                                        String appAuthKey, String triggerId,
                                        DeleteTriggerCallback listener) {

        // The request sends four keys: auth key, package name, trigger id and SDK version.
        Bundle args = new Bundle(MN4);
        args.putString("app_auth_key", appAuthKey);
        args.putString("package_name", context.getPackageName());
        args.putString("trigger_id", triggerId);
        args.putString("sdk_version", DEFAULT_VERSION);

        MessengerConnection connection =
                new MessengerConnection(context,
                        10, args);

        final Context finalContext = context;
        final MessengerConnection finalConnection = connection;

        final DeleteTriggerCallback finalListener = listener;

        // The callback is set before binding so that a reply arriving right after the bind has
        // somewhere to go.
        connection.setCallback(new MessengerConnection.ResultCallback() {

            @Override
            public final void onResult(Bundle data) {
                try {
                    // An unbind error is logged and ignored, so the listener still gets the
                    // result.
                    finalContext.unbindService(finalConnection);
                } catch (Exception e) {
                    Log.e(TAG + ": can not unbind service.");
                }

                // The service's code is passed on unchanged; this method interprets no result
                // value.
                int result =
                        data.getInt("result");
                if (finalListener != null) {
                    finalListener.onDeleteTriggerComplete(result);
                }
            }
        });
        // A failed bind means no reply will arrive, so the listener is told synchronously with
        // result 5.
        if (!bindTCCMService(context, connection)) {
            if (listener != null) {
                listener.onDeleteTriggerComplete(
                        5);
            }
        }
    }

    /**
     * 位置履歴（コレクションデータ）の提供が許可されているか取得します。<br>
     *
     * @param context    コンテキストオブジェクト
     * @param appAuthKey 認証キー
     * @return true: 位置履歴（コレクションデータ）を許可した。<br>
     * false：位置履歴（コレクションデータ）を許可しない。
     */
    public static boolean getCollectLocationFlag(Context context,
                                                 String appAuthKey) {
        // appAuthKey is not used. The value is read through PreferenceHelper using the file and
        // key names that setCollectLocationFlag writes.
        return PreferenceHelper.getBooleanFromFile(context, "location_history", "location_history_flag_key");
    }

    /**
     * 位置履歴（コレクションデータ）を取得します。<br>
     *
     * @return 位置履歴（コレクションデータ）のリスト
     */
    public static List<LocationHistory> getCollectionLocationHistory(
            Context context) {
        return LocationHistory.getLocationHistory(context);
    }

    public static HashMap<String, HashMap<String, Integer>> getMonthProfile(Context context) {

        HashMap<String, HashMap<String, Integer>> profile = new HashMap<>();

        try {
            ClassLoader classLoader = context.getClassLoader();
            // The plugin class is looaded by name at run time, so the SDK works without it. Any
            // failure, such as a missing class or method or an error during the call, is logged,
            // and the empty map created above is returned.
            Class<?> searchKeywordCountUtil = classLoader.loadClass("jp.pp.android.plugins.profile.SearchKeywordCountUtil");
            Method method = searchKeywordCountUtil.getDeclaredMethod("getMonthProfile", Context.class);
            method.setAccessible(true);

            // The method is static, so invoke is given null as the target object. The result is
            // cast to a raw HashMap without checking its contents.
            profile = (HashMap) method.invoke(null, context);

        } catch (Exception e) {
            Log.d("getMonthProfile", e);
        }
        return profile;
    }

    public static String getUUID(Context context) {
        return DeviceInfo.getInstance(context).getUuid();
    }

    /**
     * サービスが起動しているかを確認します。<br>
     *
     * @param context コンテキストオブジェクト
     * @return true: サービスが起動している false: サービスが停止している
     */
    public static boolean isStarted(Context context) {
        TccmManager tccmManager = TccmManager.getInstance(context);
        return tccmManager.isStarted();
    }

    /**
     * アプリトリガーリストを取得します。<br>
     *
     * @param context    コンテキストオブジェクト
     * @param appAuthKey 認証キー
     * @param listener   アプリトリガーリストを取得する際にコールバックするリスナー
     */
    public static void obtainAppTriggerList(Context context,
                                            String appAuthKey, ObtainTriggerListCallback listener) {

        // This request sends only the auth key, package name and SDK version.
        Bundle args = new Bundle(MN3);
        args.putString("app_auth_key", appAuthKey);
        args.putString("package_name", context.getPackageName());
        args.putString("sdk_version", DEFAULT_VERSION);

        final MessengerConnection connection =
                new MessengerConnection(context,
                        12, args);

        final Context finalContext = context;
        final MessengerConnection finalConnection = connection;
        final ObtainTriggerListCallback finalListener = listener;

        connection.setCallback(new MessengerConnection.ResultCallback() {

            @Override
            public final void onResult(Bundle data) {
                try {
                    finalContext.unbindService(finalConnection);
                } catch (Exception e) {
                    Log.e(TAG + ": can not unbind service.");
                }
                String triggerListStr = data.getString("trigger_list");
                // The decoded list and the result code are passed on together. The list is given
                // to the listener even when the code reports failure.
                ArrayList<Trigger> list = JsonUtils.fromJsonList(
                        triggerListStr, Trigger.class);

                int resultCode =
                        data.getInt("result");
                if (finalListener != null) {
                    finalListener.onObtainTriggerListComplete(list,
                            resultCode);
                }
            }
        });
        if (!bindTCCMService(context, connection)) {
            if (listener != null) {
                listener.onObtainTriggerListComplete(null,
                        5);
            }
        }
    }

    /**
     * プリセット情報を取得します。<br>
     *
     * @param context        コンテキストオブジェクト
     * @param appAuthKey     認証キー
     * @param presetIdArray　プリセットID
     * @param listener       プリセット情報を取得する際にコールバックするリスナー
     */
    public static void obtainPreset(Context context,
                                    String appAuthKey, String[] presetIdArray, ObtainPresetCallback listener) {

        Bundle args = new Bundle(MN4);
        args.putString("app_auth_key", appAuthKey);
        args.putString("package_name", context.getPackageName());
        // The preset id array is stored as given; a null array is put into the Bundle as null.
        args.putStringArray("preset_id_ary", presetIdArray);
        args.putString("sdk_version", DEFAULT_VERSION);

        final MessengerConnection connection =
                new MessengerConnection(context,
                        15, args);

        final Context finalContext = context;
        final MessengerConnection finalConnection = connection;
        final ObtainPresetCallback finalListener = listener;

        connection.setCallback(new MessengerConnection.ResultCallback() {

            @Override
            public final void onResult(Bundle data) {
                try {
                    finalContext.unbindService(finalConnection);
                } catch (Exception e) {
                    Log.e(TAG + ": can not unbind service.");
                }
                String presetListStr = data.getString("preset_list");
                // Presets come back as a JSON string under preset_list and are decoded the same
                // way as trigger lists.
                ArrayList<Preset> list = JsonUtils.fromJsonList(
                        presetListStr, Preset.class);

                int resultCode =
                        data.getInt("result");
                if (finalListener != null) {
                    finalListener.onObtainPresetComplete(list,
                            resultCode);
                }
            }
        });
        if (!bindTCCMService(context, connection)) {
            if (listener != null) {
                listener.onObtainPresetComplete(null,
                        5);
            }
        }
    }

    /**
     * ユーザープロフィールを取得します。<br>
     *
     * @param context    コンテキストオブジェクト
     * @param appAuthKey 認証キー
     * @param listener   ユーザープロフィールを取得する際にコールバックするリスナー
     */
    public static void obtainUserProfile(Context context,
                                         String appAuthKey, ObtainUserProfileCallback listener) {

        Bundle args = new Bundle(MN4);
        args.putString("app_auth_key", appAuthKey);
        args.putString("package_name", context.getPackageName());
        args.putString("sdk_version", DEFAULT_VERSION);

        final MessengerConnection connection =
                new MessengerConnection(context,
                        25, args);

        final Context finalContext = context;
        final MessengerConnection finalConnection = connection;
        final ObtainUserProfileCallback finalListener = listener;

        connection.setCallback(new MessengerConnection.ResultCallback() {

            @Override
            public final void onResult(Bundle data) {
                try {
                    finalContext.unbindService(finalConnection);
                } catch (Exception e) {
                    Log.e(TAG + ": can not unbind service.");
                }
                // The profile arrives as a serialised HashMap. It is converted to a ProfileNode
                // and then wrapped in a UserProfile.
                HashMap pMap = (HashMap) data.getSerializable("user_profile_data");
                ProfileNode p = ProfileNode.fromMap(pMap);

                int resultCode =
                        data.getInt("result");

                UserProfile profile;
                // When ProfileNode.fromMap returns null, the listener gets a null profile together
                // with the result code.
                if (p != null) {
                    profile = new UserProfile(p);
                } else {
                    profile = null;
                }

                if (finalListener != null) {
                    finalListener.onObtainUserProfile(profile,
                            resultCode);
                }
            }
        });
        if (!bindTCCMService(context, connection)) {
            if (listener != null) {
                listener.onObtainUserProfile(null,
                        5);
            }
        }
    }

    /**
     * サービスへ登録を要求します。<br>
     *
     * @param context    コンテキストオブジェクト
     * @param appAuthKey 認証キー
     * @param pushFlag   プッシュ利用可能フラグ
     * @param listener   登録処理完了をホストアプリに通知するリスナー
     */
    public static void register(Context context, String appAuthKey,
                                boolean pushFlag, RegisterCallback listener) {

        // ここで前回と動作モードが変わったかチェックする
        changeMode(context);

        // register is the only request here that runs changeMode first and sends push_flag and
        // pc_id, which is why it uses five keys.
        Bundle args = new Bundle(MN5);

        args.putString("app_auth_key", appAuthKey);
        args.putString("package_name", context.getPackageName());
        args.putBoolean("push_flag", pushFlag);
        args.putString("sdk_version", DEFAULT_VERSION);
        args.putString("pc_id", DEFAULT_PC_ID);

        MessengerConnection connection =
                new MessengerConnection(context,
                        1, args);

        final Context finalContext = context;
        final MessengerConnection finalConnection = connection;
        final RegisterCallback finalListener = listener;

        connection.setCallback(new MessengerConnection.ResultCallback() {

            @Override
            public final void onResult(Bundle data) {
                try {
                    finalContext.unbindService(finalConnection);
                } catch (Exception e) {
                    Log.e(TAG + ": can not unbind service.");
                }
                // Unlike the other requests, only the result int is read from this reply.
                int result = data.getInt("result");
                if (finalListener != null) {
                    finalListener.onRegisterComplete(result);
                }
            }
        });
        if (!bindTCCMService(context, connection)) {
            if (listener != null) {
                listener.onRegisterComplete(
                        5);
            }
        }
    }

    /**
     * push用のsenderIdを登録します。<br>
     *
     * @param context       コンテキストオブジェクト
     * @param senderId      センダーID
     * @param pushReceiver  プッシュレシーバー
     */
    public static void registerGcmSenderId(final Context context,
                                           final String senderId,
                                           final Class<? extends BroadcastReceiver> pushReceiver) {
        // The application context is passed to GcmManager rather than the caller's context, which
        // may be an activity.
        Context app = context.getApplicationContext();
        GcmManager.getInstance(app).registerSenderId(senderId, pushReceiver);
    }

    /**
     * アプリトリガーを設定します。<br>
     *
     * @param context    コンテキストオブジェクト
     * @param appAuthKey 認証キー
     * @param trigger    アプリトリガー
     * @param listener   アプリトリガーを設定する際にコールバックするリスナー
     * @return triggerId トリガーID
     */
    public static String setAppTrigger(Context context,
                                       String appAuthKey, Trigger trigger, SetAppTriggerCallback listener) {

        // A null context or trigger is rejected with an exception. An empty auth key is reported
        // through the listener with result 12 and returns null without contacting the service.
        if (context == null || trigger == null) {
            throw new IllegalArgumentException(
                    "context or apptrigger is null");
        }

        // app認証キーの記載がなければエラーにする
        if (TextUtils.isEmpty(appAuthKey)) {
            String triggerId = null;
            if (listener != null) {
                listener.onSetAppTriggerComplete(
                        12);
            }
            return triggerId;
        } else {
            // トリガーIDが未入力(null)で渡された場合、ここでUUIDを生成する
            if (trigger.getTriggerId() == null) {
                // A missing id is filled with a random UUID before the trigger is serialised. The
                // caller's trigger object is changed in place, and the returned id is the one the
                // service receives.
                trigger.setTriggerId(UUID.randomUUID().toString());
            }
        }

        Bundle args = new Bundle(MN4);

        args.putString("app_auth_key", appAuthKey);
        args.putString("package_name", context.getPackageName());
        args.putString("sdk_version", DEFAULT_VERSION);
        // The whole trigger, including the id that may have just been generated, is sent as JSON.
        args.putString("trigger", JsonUtils.toJson(trigger));
        MessengerConnection connection =
                new MessengerConnection(context,
                        9, args);

        final Context finalContext = context;
        final MessengerConnection finalConnection = connection;

        final SetAppTriggerCallback finalListener = listener;

        connection.setCallback(new MessengerConnection.ResultCallback() {
            @Override
            public final void onResult(Bundle data) {

                try {
                    finalContext.unbindService(finalConnection);
                } catch (Exception e) {
                    Log.e(TAG + ": can not unbind service.");
                }
                int result =
                        data.getInt("result");
                if (finalListener != null) {
                    finalListener.onSetAppTriggerComplete(result);
                }

            }
        });
        if (!bindTCCMService(context, connection)) {
            if (listener != null) {
                listener.onSetAppTriggerComplete(
                        5);
            }
        }
        // The id is returned even when binding failed, so a non-null return does not mean the
        // trigger was set. The listener's result tells the caller whether it was.
        return trigger.getTriggerId();
    }

    /**
     * 位置履歴（コレクションデータ）の提供を許可します。<br>
     *
     * @param context               コンテキストオブジェクト
     * @param appAuthKey            認証キー
     * @param isLocationHistoryFlag 位置履歴（コレクションデータ）の提供を許可（true：提供許可、false：提供許可しない）
     */
    public static void setCollectLocationFlag(Context context,
                                              String appAuthKey, boolean isLocationHistoryFlag) {
        // The two literal names are never empty, so only a null context skips the write.
        // appAuthKey is not used.
        if (context != null &&
                !TextUtils.isEmpty("location_history") && !TextUtils.isEmpty("location_history_flag_key")) {
            SharedPreferences pref = context.getSharedPreferences("location_history", Context.MODE_PRIVATE);

            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("location_history_flag_key", isLocationHistoryFlag);
            // commit writes synchronously on the calling thread.
            edit.commit();
        }
    }

    /**
     * プリセット情報を書き込みます。<br>
     *
     * @param context     コンテキストオブジェクト
     * @param appAuthKey  認証キー
     * @param preset      プリセット情報
     * @param listener    プリセット情報書き込み結果をホストアプリに通知するコールバックリスナー
     */
    public static void setPreset(Context context, String appAuthKey,
                                 Preset preset, SetPresetCallback listener) {

        // preset is dereferenced here for logging, so a null preset throws before any request is
        // made.
        Log.d(TAG + ": PPSdkManager#setPreset:" +
                preset.getPresetId() + " value:" + preset.getPresetValue());

        Bundle args = new Bundle(MN4);
        args.putString("app_auth_key", appAuthKey);
        args.putString("package_name", context.getPackageName());
        // The preset is sent as JSON under the key preset.
        args.putString("preset", JsonUtils.toJson(preset));
        args.putString("sdk_version", DEFAULT_VERSION);

        MessengerConnection connection =
                new MessengerConnection(context,
                        14, args);

        final Context finalContext = context;
        final MessengerConnection finalConnection = connection;
        final SetPresetCallback finalListener = listener;

        connection.setCallback(new MessengerConnection.ResultCallback() {

            @Override
            public final void onResult(Bundle data) {
                try {
                    finalContext.unbindService(finalConnection);
                } catch (Exception e) {
                    Log.e(TAG + ": can not unbind service.");
                }
                int result = data.getInt("result");
                if (finalListener != null) {
                    finalListener.onSetPresetComplete(result);
                }
            }
        });
        if (!bindTCCMService(context, connection)) {
            if (listener != null) {
                listener.onSetPresetComplete(
                        5);
            }
        }
    }

    /**
     * サービスを停止します。<br>
     *
     * @param context コンテキストオブジェクト
     */
    public static void stopService(Context context) {
        TccmManager tccmManager = TccmManager.getInstance(context);
        // This acts on the manager that getInstance returns for this context.
        tccmManager.stopInstance();
    }

    /**
     * push用のsenderIdの登録を削除します。
     *
     * @param context　コンテキストオブジェクト
     * @param sendIder　センダーID
     */
    public static void unregisterGcmSenderId(final Context context, final String sendIder) {
        Context app = context.getApplicationContext();
        // Mirrors registerGcmSenderId and goes through the GcmManager for the application context.
        GcmManager.getInstance(app).unregisterSenderId(sendIder);
    }
}
