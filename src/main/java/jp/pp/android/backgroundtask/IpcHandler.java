/*
 * Checks and routes each request message from a client app by its what code. The Context is held
 * weakly; if it is gone the handler replies at once with result 99. Every code except 16 must
 * carry a non-empty app key and package name that AppKeyValidator accepts, and every code except
 * 16 and 1 must also belong to a package that ContentTriggerStore reports as authenticated. A
 * request that passes is wrapped in a request task and queued on the TaskManager front pool, while
 * a failed check gets an immediate reply through MessageSender.
 */
package jp.pp.android.backgroundtask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.data.ContentTriggerStore;
import jp.pp.android.tccm.task.request.BootTask;
import jp.pp.android.tccm.task.request.ClickTask;
import jp.pp.android.tccm.task.request.DeleteTriggerTask;
import jp.pp.android.tccm.task.request.GetPresetTask;
import jp.pp.android.tccm.task.request.GetTriggerListTask;
import jp.pp.android.tccm.task.request.GetUserProfileTask;
import jp.pp.android.tccm.task.request.ImpressionTask;
import jp.pp.android.tccm.task.request.SetPresetTask;
import jp.pp.android.tccm.task.request.SetTriggerTask;
import jp.pp.android.tccm.util.AppKeyValidator;
import jp.pp.android.tccm.util.MessageSender;

final class IpcHandler extends Handler {

	/**
	 * Held weakly so that a queued handler does not keep the Context alive; a cleared reference is
	 * answered with result 99 instead of processing the request.
	 */
	private final WeakReference<Context> contextRef;
	
	public IpcHandler(Looper looper,
			Context context) {
		super(looper);
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	public final void handleMessage(final Message msg) {
		final Bundle bundle = msg.getData();
		// The reply reuses the request's what code, so the client can pair each reply with its
		// request.
		Message newmsg = Message.obtain(null, msg.what);
		final Messenger replyTo = msg.replyTo;
		
		final Context context = contextRef.get();
		if (context == null) {
			newmsg.getData().putInt("result", 99);
			MessageSender.send(replyTo, newmsg);
			return;
		}
		// The bundle has to unparcel with this app's class loader before any value is read from
		// it.
		bundle.setClassLoader(context.getClassLoader());
		
		String authKey = bundle.getString("app_auth_key");
		// APP NAME を内部で使用するパラメータ
		String appName = bundle
				.getString("package_name");
		// Looked up before any check, so appName may still be null or empty here.
		String pcId = ContentTriggerStore
				.getInstance(context).getPcId(appName);

		// メッセージ 16 は appKey 認証を通さない．
		if (msg.what != 16) {
			// Each of the three key checks below answers with the same result, 12, so the client
			// cannot tell a missing key, a missing package name and a rejected key apart.
			if (TextUtils.isEmpty(authKey)) {
				// App Key 判定エラー処理(AppKey Null エラー）
				Log.d(this.getClass().getName(),
						"appAuthKey is invalid Param Error ! ", appName,
						context);
				newmsg.getData().putInt("result", 12);
				MessageSender.send(replyTo, newmsg);
				return;
			}
			if (TextUtils.isEmpty(appName)) {
				// App Key 判定エラー処理（AppName Null エラー）
				Log.d(this.getClass().getName(),
						"appName id SDK_ERROR_INVALID_APP_KEY Error ! ",
						appName, context);
				newmsg.getData().putInt("result", 12);
				MessageSender.send(replyTo, newmsg);
				return;
			}
			if (!AppKeyValidator.isValid(authKey,
					appName)) {
				// APP Key （認証エラー）
				Log.d(this.getClass().getName(),
						"appAuthKey is Key Authentication Error ! ",
						appName, context);
				newmsg.getData().putInt("result", 12);
				MessageSender.send(replyTo, newmsg);
				return;
			}
		}

		// メッセージ 16 と 1 以外は認証済みであることを確認する
		if ((msg.what != 16)
				&& (msg.what != 1)) {
			Boolean obj = ContentTriggerStore.getInstance(context)
					.isAuthenticated(appName);
			// A null from the store, meaning nothing recorded for this package, counts as not
			// authenticated, the same as false.
			if (obj == null || !obj.booleanValue() ) {
				newmsg.getData().putInt("result", 11);
				MessageSender.send(replyTo, newmsg);
				return;
			}
		}

		bundle.getString("sdk_version");

		// The Message, the reply Messenger and, for some codes, pcId are handed to the task, so
		// any reply after this point comes from that task and not from this handler.
		switch (msg.what) {
		case 1:
			TaskManager.instance.registerFrontTask(new BootTask(context, bundle, newmsg, appName, replyTo));
			break;
		case 5:
			TaskManager.instance.registerFrontTask(new ClickTask(context, bundle, newmsg, pcId,
					appName, replyTo));
			break;
		case 9:
			TaskManager.instance.registerFrontTask(new SetTriggerTask(context, bundle, newmsg,
					appName, replyTo));
			break;
		case 10:
			TaskManager.instance.registerFrontTask(new DeleteTriggerTask(context, bundle, newmsg,
					appName, replyTo));
			break;
		case 12:
			TaskManager.instance.registerFrontTask(new GetTriggerListTask(context, newmsg, appName,
					replyTo));
			break;
		case 14:
			TaskManager.instance.registerFrontTask(new SetPresetTask(context, bundle, newmsg, appName,
					replyTo));
			break;
		case 15:
			TaskManager.instance.registerFrontTask(new GetPresetTask(context, bundle, newmsg,
					appName, replyTo));
			break;
		case 21:
			TaskManager.instance.registerFrontTask(new ImpressionTask(context, bundle, newmsg,
					pcId, replyTo));
			break;
		case 25:
			TaskManager.instance.registerFrontTask(new GetUserProfileTask(context, newmsg, replyTo));
			break;
		// An unknown code gets result 7 before the message goes to the base Handler.
		default:
			newmsg.getData().putInt("result", 7);
			MessageSender.send(replyTo, newmsg);
			super.handleMessage(msg);
			break;
		}

	}

}
