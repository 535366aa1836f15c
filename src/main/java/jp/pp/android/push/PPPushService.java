/*
 * Service started when a push notification is tapped. It dismisses that notification and asks
 * ClickTask to resolve the content id. For a resolved result it logs the display, reports the
 * click, opens the result URL and records it in PastActionFilter. When the content is not resolved
 * it opens the "content_link" extra instead, and it stops itself after each command.
 */
package jp.pp.android.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import jp.pp.android.tccm.task.request.ClickTask;
import jp.pp.android.tccm.logging.EventLogger;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.data.ContentTriggerStore;

/**
 * ユーザーが通知をクリックした際にデフォルトのブラウザで設定されているアドレスを開く。
 */
@SuppressLint("Registered")
public class PPPushService extends Service {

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
	public final int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A null intent, as on a sticky restart, gives null extras and so falls into the early
		// stop below.
		final String contentId = intent == null ? null : intent.getStringExtra("content_id");
		final String contentLink = intent == null ? null : intent.getStringExtra("content_link");
		if (TextUtils.isEmpty(contentId)) {
			this.stopSelf();
			// Without a content id there is nothing to resolve, so the service stops at once.
			return START_STICKY_COMPATIBILITY;
		}

		final Context context = this.getApplicationContext();

		PopupManager.instance.dismissNotification(context, contentId);

		/** クリック結果を取得して処理する */
		{
			final String packageName = context.getPackageName();
			// The key is looked up by package name and passed to both resolving and click
			// handling.
			final String key = ContentTriggerStore.getInstance(context).getKey(packageName);
			final ClickTask.ClickResult result = ClickTask.resolveContent(context, key, contentId);

			// Only a result code of 1 counts as resolved; a null result or any other code falls
			// back to content_link.
			if (result != null && (1 == result.resultCode)) {
				/** DISPログ */
				{
					EventLogger.log("DISP", contentId, packageName, key, context, null, 0);
					ClickTask.handleClick(context, key, contentId, packageName);
				}

				final String url = result.target; // URLを取り出す
				if (url != null) {
					try {
						// CATEGORY_BROWSABLE with a null component leaves the choice of handler to
						// the system. NEW_TASK is required to start an activity from a service.
						final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						viewIntent.setComponent(null);
						viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(viewIntent);
					} catch (final ActivityNotFoundException e) {
						Log.d("cannot start activity with url:" + url);
					}
				}
				// The click is recorded even when the target URL is null.
				PastActionFilter.record(context, contentId, url);
			} else {
				if (contentLink != null) {
					try {
						final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentLink));
						viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						viewIntent.setComponent(null);
						viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(viewIntent);
					} catch (final ActivityNotFoundException e) {
						Log.d("cannot start activity with url:" + contentLink);
					}
				}
			}
		}

		this.stopSelf();

		return START_STICKY;
	}
}
