/*
 * Static entry points that an app calls to drive push. start checks its arguments, switches the
 * SDK access point and launches a PushRegistrationTask, and stop hands off to TccmManager. The
 * other methods copy past push contents into PushStatus objects, read and write user presets
 * through UserPresetStore, and open the content list or admin screens through intents. They also
 * store an app value; when that value changes, all content is marked as changed and a
 * GcmIdUpdateTask is scheduled.
 */
package jp.pp.android.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import jp.pp.android.sdk.PPSdkManager;
import jp.pp.android.backgroundtask.ContentChangeState;
import jp.pp.android.backgroundtask.ScheduleManager;
import jp.pp.android.backgroundtask.TccmManager;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.preference.UserPresetStore;
import jp.pp.android.tccm.task.GcmIdUpdateTask;

/**
 * PPPush SDKのマネージャークラスです。
 * <p>
 * PPPush SDKを利用できます。
 * </p>
 */
public final class PPPushManager {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private PPPushManager() {
	}

	/**
	 * 過去のプッシュメッセージの一覧を取得する。
	 * 
	 * @param context
	 *            Activityコンテキスト又はアプリケーション
	 * @return プッシュメッセージの一覧
	 */
	public static ArrayList<PushStatus> getPushContentList(final Context context) {
		/** プッシュ通知の一覧を取得 */
		final ArrayList<PushContent> dataList = PastActionFilter.getPushContents(context, true);
		// An empty list, not null, is returned when no contents exist, so callers can iterate
		// without a null check.
		final ArrayList<PushStatus> resultList = new ArrayList<PushStatus>();
		if (null == dataList) {
			return resultList;
		}

		// Each PushContent is copied field by field into a new PushStatus, so the returned list
		// holds objects separate from those that PastActionFilter returns.
		final Iterator<PushContent> iterator = dataList.iterator();
		while (iterator.hasNext()) {
			final PushContent data = iterator.next();
			final PushStatus status = new PushStatus();
			status.type = data.type;
			status.title = data.title;
			status.body = data.body;
			status.url = data.url;
			status.priority = data.priority;
			status.count = data.count;
			status.limit = data.limit;
			status.message = data.message;
			status.tag = data.tag;
			status.version = data.version;
			resultList.add(status);
		}

		return resultList;
	}

	/**
	 * ユーザーのプリセット値を取得する。
	 * 
	 * @param context
	 *            Activityコンテキスト又はアプリケーション
	 * @param key
	 *            プリセットのキー
	 * @return プリセット値
	 */
	public static String getUserPresetValue(final Context context, final String key) {
		return UserPresetStore.get(context, key);
	}

	/**
	 * アプリ側のパラメーターを指定することができます。
	 * 
	 * @param context
	 *            Activityコンテキスト又はアプリケーション
	 * @param value
	 *            文字列 (半角英数字で指定)
	 */
	public static void setAppValue(final Context context, final String value) {

		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}

		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}

		// The pattern also matches the empty string, so "" passes and is stored like any other
		// value.
		if (!value.matches("^[0-9A-Za-z]*$")) {
			throw new IllegalArgumentException("value can only use alpha and digit");
		}

		// Comparing with the stored value makes a repeated call with the same value do nothing;
		// only a real change flags content and schedules an update. value.equals(null) is false,
		// so when nothing is stored yet the first call always stores.
		if (!value.equals(PreferenceHelper.getString(context, "app_value_key"))) {
			PreferenceHelper.putString(context, "app_value_key", value);

			/** 値が変わったので変更フラグを立てて更新タスクを登録する */
			ContentChangeState.getInstance(context).setAllChangeFlag(true);
			final GcmIdUpdateTask task = new GcmIdUpdateTask();
			// The task is scheduled with 10 seconds converted to milliseconds (10000) and 0.
			ScheduleManager.getInstance(context).scheduleRepeating(task, TimeUnit.SECONDS.toMillis(10), 0);
		}

		return;
	}

	/**
	 * ユーザーのプリセット値をセットする。<br>
	 * キーと値は最大10文字(半角英数字)まで利用できます。
	 * 
	 * @param context
	 *            Activityコンテキスト又はアプリケーション
	 * @param key
	 *            プリセットのキー(10文字以内、空文字不可）
	 * @param value
	 *            プリセット値(10文字以内）。null値のセットも許可されている
	 */
	public static void setUserPresetValue(final Context context, final String key, final String value) {

		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}

		if (key == null) {
			throw new IllegalArgumentException("key is null");
		}

		// Checks run in this order: the character set of key, then of value, then the lengths, and
		// emptiness last. For example "ab-c" fails on its characters before its length is looked
		// at, and "" passes the pattern and length checks and is only rejected at the empty test.
		if (!key.matches("^[0-9A-Za-z]*$")) {
			throw new IllegalArgumentException("key can only use alpha and digit");
		}

		if (value != null && !value.matches("^[0-9A-Za-z]*$")) {
			throw new IllegalArgumentException("value can only use alpha and digit");
		}

		if (key.length() > 10) {
			throw new IllegalArgumentException("the length of key is longer than 10.");
		}

		// A null value skips both value checks and is passed to UserPresetStore as null.
		if (value != null && value.length() > 10) {
			throw new IllegalArgumentException("the length of value is longer than 10.");
		}

		if (key.length() == 0) {
			throw new IllegalArgumentException("key is empty");
		}

		UserPresetStore.put(context, key, value);

		return;
	}

	/**
	 * 過去のプッシュ通知を表示する
	 * 
	 * @param context
	 *            Activityコンテキスト又はアプリケーション
	 * @param rId
	 *            R.drawable.アイコンの名前
	 */
	public static void showPushContentList(final Context context, final int rId) {
		// FLAG_ACTIVITY_NEW_TASK lets the screen start from an Application context as well as from
		// an Activity. The icon resource id reaches the list screen under "icon_key".
		final Intent intent = new Intent(context, PPPushContentListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("icon_key", rId);
		context.startActivity(intent);
		return;
	}

	/**
	 * 設定画面を表示する
	 * 
	 * @param context
	 *            Activityコンテキスト
	 * @param authKey
	 *            認証キー
	 */
	public static void showSetting(final Context context, final String authKey) {
		final Intent intent = new Intent(context, PPPushAdminPushActivity.class);
		// The auth key reaches PPPushAdminPushActivity under "auth_key"; a null key is passed on
		// as is.
		intent.putExtra("auth_key", authKey);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return;
	}

	/**
	 * PPPush SDK のステータスを開始状態にする。
	 * 
	 * @param context
	 *            サービスを利用するアプリケーションのコンテキスト
	 * @param rId
	 *            アイコンのリソースID
	 * @param authKey
	 *            認証キー
	 */
	public static void start(final Context context, final int rId, final String authKey) {

		// TextUtils.isEmpty is true for both null and "", so start quietly does nothing instead of
		// throwing, unlike the setters above.
		if (context == null || TextUtils.isEmpty(authKey)) {
			return;
		}

		/** アクセスポイントを変更 */
		PPSdkManager.changeMode(context);

		// Registration runs in PushRegistrationTask, started with a single empty-string argument
		// after the mode change.
		new PushRegistrationTask(context, rId, authKey).execute("");

		return;
	}

	/**
	 * PPPush SDK のステータスを開始状態にする。
	 * 
	 * @param context
	 *            サービスを利用するアプリケーションのコンテキスト
	 * @param rId
	 *            アイコンのリソースID
	 * @param authKey
	 *            認証キー
	 * @param dialogFlag
	 *            ダイアログのフラグ
	 */
	public static void start(final Context context, final int rId, final String authKey, final boolean dialogFlag) {

		if (context == null || TextUtils.isEmpty(authKey)) {
			return;
		}

		/** アクセスポイントを変更 */
		PPSdkManager.changeMode(context);

		// Same as the three-argument start, except that dialogFlag is handed to the task
		// constructor.
		new PushRegistrationTask(context, rId, authKey, dialogFlag).execute("");

		return;
	}

	/**
	 * PPPush SDK のステータスを停止状態にする。
	 * 
	 * @param context
	 *            サービスを利用するアプリケーションのコンテキスト
	 */
	public static void stop(final Context context) {
		// This is the same stop call that PPPushRegistDialog makes when the user declines push.
		TccmManager.stop(context);
		return;
	}

}
