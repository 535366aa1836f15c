/*
 * Processes replies that arrive for a MessengerConnection on this Handler's looper. Each reply
 * ends in one call back to the connection: deliverResult with a Bundle, retry, or
 * sendRegistration. Two fields carry state between messages: continuing marks that a resend was
 * requested after result 11, and pendingData collects a reply that was split across several
 * messages.
 */
package jp.pp.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * MessengerのResponse受信結果を通知するハンドラです。<br>
 * <br>
 * 受信結果のBundleのcontinue_flagがtrueの場合は分割データとして連結します。<br>
 */
final class ResponseHandler extends Handler {

    /** レスポンスのコールバック */
    final MessengerConnection callback;

    /** レスポンス処理に使用するContext */
    final WeakReference<Context> contextRef;

    /** 再送結果待ちかどうかの判定フラグ */
    private boolean continuing = false;

    /** 分割送信された受信データの格納先 */
    private Bundle pendingData;

    /**
     * レスポンスを受け取るハンドラを用意します。<br>
     *
     * @param context  コンテキストオブジェクト
     * @param callback レスポンス受信時にコールバックされるオブジェクト
     */
    public ResponseHandler(
        final Context context,
        final MessengerConnection callback) {
        // The context is held weakly, so a pending reply does not keep the caller's context alive.
        // If it has been collected, the reply is delivered with result 98.
        this.contextRef = new WeakReference<Context>(context);
        this.callback = callback;
    }

    /**
     * レスポンス処理をします。<br>
     */
    @Override
    public final void handleMessage(Message msg) {
        Bundle data = msg.getData();
        Context context = contextRef.get();
        if (context == null) {
            // 宛先(コンテキスト)が破棄されているとエラーにする
            data.putInt("result",
                98);
            callback.deliverResult(data);
        } else {
            // The class loader is set before the first read so that Parcelable or Serializable
            // values in the Bundle can be rebuilt with the app's classes.
            data.setClassLoader(context.getClassLoader());
            int result = data.getInt("result");
            // The order of checks matters. The resend request is handled first, then the outcome
            // of a resend, then the what check, so a resend reply with what 1 is not rejected as a
            // mismatch. For example, what 2 with result 11 sets continuing and calls
            // sendRegistration. If the next message has what 1 and result 1, retry is called;
            // anything else is delivered with result 11.
            if (msg.what != 1
                    && result == 11) {
                // 結果コード11を受けた場合は再送を要求する
                continuing = true;
                callback.sendRegistration();
            } else if (continuing) {
                // 再送要求後の結果に対する処理
                continuing = false;
                if (result == 1
                        && msg.what == 1) {
                    continuing = false;
                    // リトライ成功
                    callback.retry();
                } else {
                    // リトライ失敗
                    data.putInt("result",
                        11);
                    callback.deliverResult(data);
                }
            } else if (msg.what != callback.getWhat()) {
                // メッセージチェック
                data.putInt("result",
                    7);
                // A reply whose what differs from the connection's is delivered with result 7 in
                // place of its own result.
                callback.deliverResult(data);
            } else {
                // 分割送信対象のデータ
                final Boolean continueFlag =
                    data.getBoolean("continue_flag");
                final String continueValue =
                    data.getString("continue_value");
                final String continueKey =
                    data.getString("continue_key");
                // The first part is kept whole. Each later part adds only its continue_value to
                // the string under continue_key. For example, if the first part holds "ab" under
                // that key and the next part brings "cd", the stored value becomes "abcd".
                if (pendingData == null) {
                    pendingData = data;
                } else {
                    String orig = pendingData.getString(continueKey);
                    pendingData.putString(continueKey,
                        orig + continueValue);
                }
                // 分割送信中でなければコールバックを実行
                if (continueFlag == null || !continueFlag.booleanValue()) {
                    callback.deliverResult(pendingData);
                    // pendingData is reset so that the next reply starts a new collection instead
                    // of being appended to this one.
                    pendingData = null;
                }
            }
        }
    }
}
