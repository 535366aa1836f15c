/*
 * Service that turns the extras from PPPushTestPushActivity into either a local test notification
 * or a broadcast to the host app. With a pushSetting other than "2" and no appParam, it builds a
 * notification that opens clickUrl and may vibrate. For pushSetting "1" it also schedules a popup.
 * In every other case it broadcasts appParam, and it stops itself after each command.
 */
package jp.pp.android.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;

import jp.pp.android.tccm.preference.VibrationSettings;

@SuppressLint("Registered")
public class PPPushTestService extends Service {
	/**
	 * バイブレーションパターン
	 */
	private final long[] vibratePattern = { 1000, 300, 700, 300, 400, 300 };

	@Override
	public final IBinder onBind(final Intent arg0) {
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final int onStartCommand(final Intent intent, final int i,
			final int intI) {
		// A null intent, as on a sticky restart, just stops the service.
		if (null == intent) {
			this.stopSelf();
			return START_STICKY;
		}
		final String title = intent.getStringExtra("title");
		final String message = intent.getStringExtra("message");
		final String clickUrl = intent.getStringExtra("clickUrl");
		final String pushSetting = intent.getStringExtra("push_setting");
		final String appParam = intent.getStringExtra("app_param");
		final Context context = this.getApplicationContext();

		// Example: pushSetting "1" with an empty appParam shows a notification plus a popup.
		// pushSetting "0" with appParam "abc" skips the notification and broadcasts "abc".
		if (!"2".equals(pushSetting) && TextUtils.isEmpty(appParam)) {
			// Uses the system info icon when the config gives no icon or a zero resource id.
			final NotificationIcon icon = PushConfigLoader.getIcon(context);
			final NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			// This first Notification only carries the icon and time into the builder below, which
			// replaces it.
			Notification notification = new Notification();

			if (null != icon && 0 != icon.iconResId) {
				notification.icon = icon.iconResId;
			} else {
				notification.icon = android.R.drawable.ic_dialog_info;
			}

			/** 通知時点の時刻を設定 */
			notification.when = System.currentTimeMillis();

			/** タップで通知を消す */
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// With an empty title, no notification, vibration or popup happens.
			if (!TextUtils.isEmpty(title)) {
				notification.tickerText = title;

				/** 通知のタップでclickUrlのアドレスに遷移する。 */
				final Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(clickUrl));
				viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				viewIntent.setComponent(null);
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Request code 0 with FLAG_UPDATE_CURRENT updates an existing matching
				// PendingIntent instead of creating another.
				final PendingIntent appIntent = PendingIntent.getActivity(
						context, 0, viewIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				notification = new Notification.Builder(context.getApplicationContext())
						.setSmallIcon(notification.icon).setWhen(notification.when).setAutoCancel(true)
						.setTicker(title).setContentTitle(title).setContentText(message)
						.setContentIntent(appIntent).build();

				// Vibration depends on the VibrationSettings flag and plays the pattern once,
				// since -1 means no repeat.
				if (VibrationSettings.isEnabled(this.getApplicationContext())) {
					((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(
							vibratePattern, -1);
				}

				// The id is fixed at 1, so each test notification replaces the one before it.
				manager.notify(1, notification);

				if ("1".equals(pushSetting)) {
					PopupManager.instance.schedulePopup(this.getApplicationContext(),
							notification.icon, 0, null, title, message, true,
							clickUrl);
				}
			}
		} else {
			/** アプリ側のブロードキャストを配信する*/
			final Intent myIntent = new Intent("android.intent.action." + context.getPackageName() + ".profilepassport");
			myIntent.putExtra("ppsdk_data", appParam);
			context.sendBroadcast(myIntent);
		}

		this.stopSelf();

		return START_STICKY;
	}
}
