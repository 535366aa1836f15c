/*
 * Sets up push in two steps of an AsyncTask. doInBackground loads the push config, or fetches it
 * if none is stored. It then builds the registration status and updates the stored push-enabled
 * flag from the installed-package check. onPostExecute runs after it and reads the config and
 * status that doInBackground left in fields. It then stops the background manager, opens the
 * opt-in dialog, or registers with the service directly. AsyncTask's ordering guarantees the
 * fields are set before onPostExecute reads them.
 */
package jp.pp.android.push;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import jp.pp.android.sdk.PPSdkManager;
import jp.pp.android.backgroundtask.TccmManager;
import jp.pp.android.tccm.common.PreferenceHelper;

/**
 * プッシュ配信の設定、登録処理用のタスク<br>
 */
public final class PushRegistrationTask extends AsyncTask implements DialogInterface.OnCancelListener {

  private final Context context;

  private final int mode;

  /** プッシュ利用可能フラグ */
  private final boolean pushFlag;

  /** 認証キー */
  private final String authKey;

  private PushConfig config;

  private RegistrationStatus status;

  public PushRegistrationTask(final Context context, final int mode, final String authKey) {
    this.context = context;
    this.mode = mode;
    this.authKey = authKey;
    // Without the flag argument, push use is treated as allowed.
    this.pushFlag = true;
  }

  public PushRegistrationTask(final Context context, final int mode, final String authKey,
      boolean pushFlag) {
    this.context = context;
    this.mode = mode;
    this.authKey = authKey;
    this.pushFlag = pushFlag;
  }

  @Override
  protected final void onCancelled() {
    cancel(true);
  }

  @Override
  protected final void onPostExecute(final Object result) {
    // A stopFlag of 1 stops TccmManager and skips both the dialog and registration.
    if (1 == status.stopFlag) {
      TccmManager.stop(context);
    } else {

      // 設定ファイルが取得出来なかった場合はダイアログ表示とする
      final boolean isDialogOnly = (config == null || config.dialogMode == 0);
      final boolean forceShowGl =
          (config != null && (config.forceShowGl == 1)) ? true : false;

      String optFlag = PreferenceHelper.getFromFile(context, "preset", "optin_flag_key");
      // The dialog or silent path is considered only when push is allowed and the opt-in preset is
      // not "1". Otherwise, registration runs directly when push_config is "1".
      if (pushFlag && !"1".equals(optFlag)) {
        if (isDialogOnly) {
          // configが取得できないかダイアログ指定の場合は、ダイアログを出す
          Intent intent = new Intent(context, PPPushRegistDialog.class);
          // The dialog gets the auth key, a show flag of true and forceShowGl as push_key.
          // FLAG_ACTIVITY_NEW_TASK is needed because an application context may be used to start
          // it.
          intent.putExtra("auth_key",
              authKey);
          intent.putExtra("show_key",
              true);
          intent.putExtra("push_key",
              forceShowGl);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        } else {
          // With dialog mode off, registration happens only if the push_config preset is "1";
          // otherwise nothing is done.
          if ("1".equals(PreferenceHelper.getFromFile(context, "preset", "push_config"))) {
            final PushRegisterCallback listener =
                new PushRegisterCallback(
                    context, authKey);
            // ダイアログを出さずに直接登録する
            PPSdkManager.register(context, authKey, true, listener);
          }
        }
      } else {
        if ("1".equals(PreferenceHelper.getFromFile(context, "preset", "push_config"))) {
          final PushRegisterCallback listener = new PushRegisterCallback(
              context, authKey);
          PPSdkManager.register(context, authKey, true, listener);
        }
      }
    }
  }

  @Override
  protected final void onPreExecute() {
  }

  @Override
  protected final Object doInBackground(final Object... params) {

    // 設定ファイルの読み込み
    config = PushConfigLoader.load(context.getApplicationContext());

    // 設定ファイルが無い場合は設定の取得を実行する
    if (config == null) {
      // The fetch result is read but does not change what follows. The status is built below
      // whether or not a config is now available.
      final Boolean autoUpdate = (Boolean) (new PushConfigLoader.ConfigurationTask(context, mode)).fetch();
      if (autoUpdate != null && autoUpdate.booleanValue()) {
      }
    }

    // プッシュ配信処理状態オブジェクト
    status = new RegistrationStatus(context);
    // プッシュ配信の処理状態を更新する
    PushConfigLoader.update(context, status, mode, true);
    // A null result means no priority is set, and the stored push-enabled flag is then left
    // unchanged.
    final Boolean result = PushUtils.checkPackagesNotInstalled(context, status.priorityLevel, status.pkgPriorities);
    if (null != result) {
      PushUtils.setPushEnabled(context, result.booleanValue());
    }

    return null;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
  }
}
