/*
 * Activity that registers the app for push with the "auth_key" extra, optionally after asking the
 * user first. Intent extras choose the path: with "push_key" alone it registers at once, without
 * "show_key" it just finishes, and with "show_key" it shows a yes/no dialog. That dialog either
 * registers or stops the SDK. PPSdkManager.register reports back through onRegisterComplete, where
 * RegisterErrorHandler is given a retry action and an exit action. On success the activity may
 * open PPPushConfigDialog, then finishes.
 */
package jp.pp.android.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import jp.pp.android.plugin.BasePlugin;
import jp.pp.android.plugin.PluginManager;
import jp.pp.android.sdk.PPSdkManager;
import jp.pp.android.sdk.listener.RegisterCallback;
import jp.pp.android.backgroundtask.TccmManager;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.util.MessageSender;
import jp.pp.android.tccm.common.PreferenceHelper;

/**
 * PPPush のクライアント登録依頼を行う。
 */
@SuppressLint("Registered")
public class PPPushRegistDialog extends Activity implements RegisterCallback {

	/**
	 * Returning true consumes the search and back keys, so they cannot dismiss the dialog; other
	 * keys get the default handling.
	 */
	private static final class SearchBackKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
			return (KeyEvent.KEYCODE_SEARCH == keyCode) || (KeyEvent.KEYCODE_BACK == keyCode);
		}
	}

	/**
	 * onCreate overwrites this with the intent extra, which may be null; retries in
	 * onRegisterComplete reuse it.
	 */
	private String authKey = "";

	private AlertDialog alertDialog;

	private final RegisterErrorHandler errorHandler = new RegisterErrorHandler();

	/**
	 * Only the positive button sets this. The config screen therefore opens after registration
	 * only when the user agreed in this dialog, never on the direct "push_key" path.
	 */
	private boolean showConfigDialog = false;

	/**
	 * True when at least one of the location, profile, web or app plugins is enabled.
	 */
	private final boolean isCore(final Context context){
		if(PluginManager.getInstance(context).isEnabled(BasePlugin.locationName) ||
				PluginManager.getInstance(context).isEnabled(BasePlugin.profileName) ||
				PluginManager.getInstance(context).isEnabled(BasePlugin.webName) ||
				PluginManager.getInstance(context).isEnabled(BasePlugin.appName)){
			return true;
		}
		return false;
	}

	private void startTccm() {
		// This activity is passed both as the context and as the RegisterCallback, so the result
		// arrives in onRegisterComplete.
		PPSdkManager.register(this, authKey, true, this);
	}

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("PPPushRegistDialog#onCreate");

		final Intent intent = this.getIntent();

		if (null != intent) {
			authKey = intent.getStringExtra("auth_key");
			final boolean showKey = intent.getBooleanExtra("show_key", false);
			final boolean pushKey = intent.getBooleanExtra("push_key", false);
			if (TextUtils.isEmpty(authKey)) {
				this.finish();
				return;
			}

			// On this path no dialog is shown, and the activity stays open until
			// onRegisterComplete finishes it.
			if (!showKey && pushKey) {
				startTccm();
				return;
			}

			if (!showKey) {
				//showKey=trueの要求がなければただ終了
				this.finish();
				return;
			}

			// String resource ids are looked up by name through ResourceHelper rather than through
			// R fields.
			final int titleId = ResourceHelper.getResourceId("jp.pp.android.push", "string", "jp_pp_android_push_ppp_confirm_title");
			final int messageId = ResourceHelper.getResourceId("jp.pp.android.push", "string", "jp_pp_android_push_ppp_push_confirm_message");
			final int yesButtonTitleId = ResourceHelper.getResourceId("jp.pp.android.push", "string", "jp_pp_android_push_ppp_confirm_yes");
			final int noButtonTitleId = ResourceHelper.getResourceId("jp.pp.android.push", "string", "jp_pp_android_push_ppp_confirm_no");

			final Context context = getApplicationContext();

			final PushConfigLoader.QueryTask query = new PushConfigLoader.QueryTask(context);
			final Boolean confirm = query.query();
			if (null != confirm && confirm) {
				// 設定確認済みでも処理は変わらない
			}

			//設定要求ダイアログを表示
			alertDialog = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_menu_info_details).setTitle(titleId).setMessage(messageId).setPositiveButton(
					yesButtonTitleId, new DialogInterface.OnClickListener() {
						/*
						 * @see android.content.DialogInterface.
						 * OnClickListener#onClick(android.content.DialogInterface, int)
						 */
						@Override
						public final void onClick(final DialogInterface dialog, final int whichButton) {
							final Context c = getApplicationContext();
							// Accepting records push_config as "1" and sets the start_push_config
							// flag before registering. The activity is finished later, in
							// onRegisterComplete, not here.
							PreferenceHelper.putPreset(c, "preset", "push_config", String.valueOf(1));
							MessageSender.setFlag(c, "start_push_config", true);
							showConfigDialog = true;
							//ダイアログ表示要求の場合先にpushアカウント登録
							startTccm();
						}
					}).setNegativeButton(noButtonTitleId, new DialogInterface.OnClickListener() {
						/*
						 * @see android.content.DialogInterface.
						 * OnClickListener#onClick(android.content.DialogInterface, int)
						 */
						@Override
						public final void onClick(final DialogInterface dialog, final int whichButton) {
							final Context c = getApplicationContext();
							// Declining records push_config as "0", stops the SDK, clears the flag
							// and closes without registering.
							PreferenceHelper.putPreset(c, "preset", "push_config", String.valueOf(0));
							TccmManager.stop(c);
							MessageSender.setFlag(c, "start_push_config", false);
							finish();
						}
					}).setOnKeyListener(new SearchBackKeyListener()).create();
			// Together with the key listener, this leaves the two buttons as the only way to close
			// the dialog.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		} else {
			this.finish();
		}
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected final void onDestroy() {
		// Dismissing a showing dialog before the activity is destroyed keeps its window from
		// outliving the activity.
		if (null != alertDialog && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public final void onRegisterComplete(final int errorCode) {
		// The retry re-runs the same registration with the same key and callback, so each retry
		// ends up back in this method.
		final RegisterErrorHandler.RetryAction retry = new RegisterErrorHandler.RetryAction() {
			@Override
			public final void onRetry() {
				PPSdkManager.register(PPPushRegistDialog.this, authKey, true, PPPushRegistDialog.this);
			}
		};

		final RegisterErrorHandler.ExitAction finish = new RegisterErrorHandler.ExitAction() {
			@Override
			public final void onExit() {
				PPPushRegistDialog.this.finish();
			}
		};

		// The success branch runs only when handle returns true; otherwise the outcome rests with
		// the retry and exit actions passed in.
		if (errorHandler.handle(errorCode, retry, finish)) {
			//登録成功した場合、コアプラグインが有効なら設定ダイアログクラスを開始する
			final Context context = getApplicationContext();
			// Example: after "yes" with only the location plugin enabled, the config dialog opens
			// with the same auth key. On the direct push_key path showConfigDialog is false, so
			// the activity just finishes.
			if (showConfigDialog && isCore(context)) {
				final Intent configIntent = new Intent(context, PPPushConfigDialog.class);
				configIntent.putExtra("auth_key", authKey);
				// NEW_TASK is required because the start goes through the application context, not
				// through the activity.
				configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(configIntent);	
			}
			this.finish();
		}
	}
}
