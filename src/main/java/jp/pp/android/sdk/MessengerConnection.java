/*
 * Connects to a bound service through Messenger objects and hands the service's single answer back
 * to the caller. The connection is passed to a bind call, and onServiceConnected wraps the
 * received binder and sends the request built from `what` and `arguments`. Replies arrive through
 * replyMessenger on a ResponseHandler created with this connection. Whichever reply or send error
 * reaches deliverResult first is posted once to the ResultCallback. setCallback must be called
 * before that posted task runs, because the task calls the callback without a null check.
 */
package jp.pp.android.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * サービスとMessengerで通信するための接続クラス
 *
 */
final class MessengerConnection implements ServiceConnection {

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param what APIに応じたリクエストID
     * @param arguments APIに渡したい引数
     */
    public MessengerConnection(final Context context, final int what,
        final Bundle arguments) {
        this.context = context;
        this.what = what;
        this.arguments = arguments;
        // replyMessenger targets this handler, so messages the service sends back to msg.replyTo
        // are handled there, and deliverResult posts the callback onto the same handler's thread.
        this.handler = new ResponseHandler(context, this);
        this.replyMessenger = new Messenger(this.handler);
    }

    /**
     * サービスからのレスポンスを受け取るコールバック
     *
     */
    public interface ResultCallback {

        /**
         * APIのレスポンスとして戻ってきた結果を通知するコールバックメソッド
         *
         * @param data レスポンスを変換したbundle内容
         */
        void onResult(Bundle data);
    }

    /**
     * API呼び出し時に渡された引数を保持しておくBundle
     */
    private final Bundle arguments;

    /**
     * コールバックを実行するためのHandler
     */
    private final Handler handler;

    /**
     * 起動するサービスと接続するためのコンテキスト
     */
    private final Context context;

    /**
     * Mesengerから返ってきたレスポンスを引数としてコールバックを行うクラス
     */
    private MessengerConnection.ResultCallback callback;

    /**
     * APIに応じたリクエストID
     */
    private final int what;

    /**
     * 結果を通知済みであるかどうか
     * 結果の通知は一度だけ行う
     */
    private boolean requestSent = false;

    /**
     * サービスからの返信を受け取るMessenger
     */
    private final Messenger replyMessenger;

    /**
     * サービスとの通信用のMessengerオブジェクト
     */
    private Messenger serviceMessenger;

    /**
     * {@inheritDoc}
     * 切断時には何も行わない。
     *
     * @param name コンポーネントのクラス名
     */
    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }

    /**
     * {@inheritDoc}
     * サービス開始時点でのコネクション確立メソッド。
     * 実際のリクエスト送信はここで行う。
     *
     * @param name コンポーネントのクラス名
     * @param service service
     */
    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder service) {
        // serviceMessenger is only assigned here, so sendMessage, retry and sendRegistration need
        // a prior onServiceConnected; before that the send has no target.
        this.serviceMessenger = new Messenger(service);
        sendMessage(this.what, this.arguments);
    }

    /**
     * メッセージの送信。必要であればバンドルをメッセージに含めることもできる。
     *
     * @param type メッセージの種別
     * @param bundle 含めるバンドルのオプション引数
     */
    private void sendMessage(final int type, final Bundle bundle) {
        final Message msg = Message.obtain(null, type);
        // The service answers through msg.replyTo, so every outgoing message carries the reply
        // Messenger.
        msg.replyTo = this.replyMessenger;
        msg.setData(bundle);
        try {
            this.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            // A failed send produces a one-entry bundle with "result" set to 99 and passes it
            // through deliverResult, so the caller gets the error on the same one-shot callback as
            // a normal reply.
            final Bundle error = new Bundle(1);
            error.putInt("result", 99);
            deliverResult(error);
        }
    }

    /**
     * 送信登録要求情報の送信を行う
     */
    final void sendRegistration() {
        // Builds a separate five-entry bundle and sends it as message type 1 instead of `what`;
        // only app_auth_key is taken from the original arguments, and the package name comes from
        // the context.
        final Bundle argument = new Bundle(5);
        argument.putString("app_auth_key",
            this.arguments.getString("app_auth_key"));
        argument.putString("package_name", this.context.getPackageName());
        argument.putBoolean("push_flag", true);
        argument.putString("sdk_version", "1.00.000");
        argument.putString("pc_id", "pink");
        sendMessage(1, argument);
    }

    /**
     * Messengerのレスポンスを受信した際に呼び出されるコールバックメソッド。
     * ハンドラを通して呼び出し元に処理を渡す。
     *
     * @param bundle 変換データを含むバンドル
     */
    public synchronized void deliverResult(final Bundle bundle) {
        // Only the first delivery passes this flag, and it is never reset; any later reply or
        // error is dropped. The method is synchronized so two threads cannot both see false and
        // post twice.
        if (!this.requestSent) {
            this.requestSent = true;
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(bundle);
                }
            });
        }
    }

    /**
     * 呼び出し元が通信クラスにコールバッククラスを設定するセッターメソッド
     *
     * @param callback コールバッククラス
     */
    public final void setCallback(final ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * リクエストのリトライを行うためのメソッド
     */
    final void retry() {
        // Resends the same `what` and `arguments`. requestSent is not cleared, so an answer to the
        // retry reaches the callback only if nothing was delivered before.
        sendMessage(this.what, this.arguments);
    }

    /**
     * 内部で保持しているwhatを取り出すゲッターメソッド
     *
     * @return whatのリクエスト種別ID
     */
    final int getWhat() {
        return this.what;
    }
}
