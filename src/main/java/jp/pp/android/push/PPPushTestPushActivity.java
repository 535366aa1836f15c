/*
 * Activity opened through an ACTION_VIEW link; it reads test-push parameters from the link's query
 * string and hands them to PPPushTestService. title, msg, url, pushsetting and appParam are
 * decoded into fields, and start() forwards them as extras. When pushsetting is "2" and appParam
 * is present, the user sees a toast and the start is delayed by WAITING_TIME.
 */
package jp.pp.android.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.pp.android.tccm.logging.Log;

/**
 * テストプッシュ用のURLからパラメータを取り出し、テスト通知を送る。
 */
@SuppressLint("Registered")
public class PPPushTestPushActivity extends Activity {

	/**
	 * Delay in milliseconds before the app parameter is forwarded.
	 */
	private static final int WAITING_TIME = 2000; //待ち時間（ミリ秒）
	/**
	 * pushsetting value that sends appParam to the app instead of showing a notification.
	 */
	private static final String PUSH_SETTING_TO_APP = "2";
	@SuppressWarnings("unused")
	private String title = "";
	@SuppressWarnings("unused")
	private String message = "";
	@SuppressWarnings("unused")
	private String afterClickUrl = "";
	private String pushSetting = "";
	private String appParam = "";
	public Runnable sendAppParamRun;

	/**
	 * Falls back to the raw value when UTF-8 decoding throws UnsupportedEncodingException.
	 */
	private static String decodeParam(final String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Every field goes out as an extra, including fields left at "" because the link lacked them.
	 */
	private void start() {
		final Intent intent = new Intent(this, PPPushTestService.class);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("clickUrl", afterClickUrl);
		intent.putExtra("push_setting", pushSetting);
		intent.putExtra("app_param", appParam);
		Log.d("PPPushTestPushActivity#pushSetting:" + pushSetting);

		final Context context = this.getApplicationContext();

		context.startService(intent);
	}

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceHelper.getResourceId("jp.pp.android.push", "layout", "jp_pp_android_push_ppp_test_push"));

		final Intent intent = this.getIntent();

		// Only VIEW intents are parsed; any other launch just shows the layout.
		if ((null != intent) && Intent.ACTION_VIEW.equals(intent.getAction())) {
			final Uri uri = intent.getData();
			uri.toString();

			String url = uri.toString();
			// Only the logged copy is decoded. The query is split on the raw URL and each value is
			// decoded separately, so an encoded "&" or "=" inside a value does not break the
			// split.
			try {
				Log.d("PPPushTestPushActivity#url:" + URLDecoder.decode(url, "UTF-8"));
			} catch (final UnsupportedEncodingException e) {
				return;
			}

			if (!TextUtils.isEmpty(url)) {
				// Everything after the first "?" is the query; a link with no "?" sends nothing.
				final int index = url.indexOf("?");
				if (-1 != index) {
					final String paramString = url.substring(index + 1);
					if (null != paramString) {
						final String[] paramArray = paramString.split("&");
						if (null != paramArray) {
							for (final String paramField : paramArray) {
								// Only the text between the first and second "=" is kept as the
								// value; a pair with no "=" leaves its field unchanged.
								final String[] param = paramField.split("=");
								// title and msg match any name that starts with them, while the
								// other three names must match exactly.
								if (param[0].startsWith("title")) {
									if (param.length > 1) {
										title = decodeParam(param[1]);
									}
								} else if (param[0].startsWith("msg")) {
									if (param.length > 1) {
										message = decodeParam(param[1]);
									}
								} else if ("pushsetting".equals(param[0])) {
									if (param.length > 1) {
										pushSetting = decodeParam(param[1]);
									}
								} else if ("url".equals(param[0])) {
									if (param.length > 1) {
										afterClickUrl = decodeParam(param[1]);
									}
								} else if ("appParam".equals(param[0])) {
									if (param.length > 1) {
										appParam = decodeParam(param[1]);
									}
								}
							}
							// Example: pushsetting=1 or a missing pushsetting starts the service
							// at once. pushsetting=2 with appParam=abc shows the toast and starts
							// two seconds later, and pushsetting=2 without appParam starts
							// nothing.
							if (TextUtils.isEmpty(pushSetting) || !PUSH_SETTING_TO_APP.equals(pushSetting)) {
								start();
							} else {
								if (!TextUtils.isEmpty(appParam)) {
									Toast.makeText(getApplicationContext(),"「"+appParam+"」というパラメータがアプリに送信されました",Toast.LENGTH_SHORT).show();
									final Handler handler = new Handler();

									// The new thread only posts to the handler, which was created
									// on the UI thread, so start() runs on the main looper after
									// WAITING_TIME.
									this.sendAppParamRun = new Runnable() {
										@Override
										public void run() {
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													start();
												}
											}, WAITING_TIME);
										}
									};
								    Thread thread = new Thread(this.sendAppParamRun);
								    thread.start();
								}
							}
						}
					}
				}
			}
		}
	}
}
