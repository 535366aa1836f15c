/*
 * Base broadcast receiver that the host app subclasses. SDK broadcasts carry an intent_kind extra.
 * The four trigger kinds are decoded and passed to the abstract hooks, and any other kind goes to
 * the listener registered for it in ActionRegistry. That last path is how the popup alarm reaches
 * PopupManager's listener. On boot completed, the subclass is asked first, and TccmManager is
 * initialised only when the subclass returns false. Any other action is ignored.
 */
package jp.pp.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.pp.android.sdk.entity.CreativeContent;
import jp.pp.android.backgroundtask.JsonUtils;
import jp.pp.android.backgroundtask.TccmManager;
import jp.pp.android.tccm.logging.Log;

/**
 * 利用者アプリケーションで継承して、SDKからの通知を受け取るレシーバー<br>
 */
public abstract class PPAbstractReceiver extends BroadcastReceiver {

    private static final String ACTION_RECEIVE_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    /**
     * 端末起動完了時に呼び出されます。<br>
     *
     * @param context コンテキストオブジェクト
     * @param intent  インテント
     * @return false を返した場合は TccmManager を初期化します
     */
    public abstract boolean onBootCompleted(Context context, Intent intent);

    /**
     * onReceive is final, so subclasses cannot change the routing; they supply only the hooks.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("PPAbstractReceiver#onReceive:" + action);

        if ("jp.pp.android.PPSDK_ACTION".equals(action)) {
            Bundle bundle = intent.getExtras();
            String kind = bundle.getString("intent_kind");
            Log.d("PPAbstractReceiver#onReceive kind" + kind);
            if ("SATISFY_CONTENT_TRIGGER_CONDITION".equals(kind)) {
                //トリガー条件を満たしたクリエイティブ
                try {
                    //JSONで渡されたクリエイティブのリストを復元する
                    String content_list = intent.getStringExtra("content_list");
                    // The list arrives as a JSON string and is decoded into CreativeContent
                    // objects. If decoding gives null, null is still passed to the hook.
                    ArrayList<CreativeContent> list = JsonUtils.fromJsonList(content_list, CreativeContent.class);
                    if (list != null) {
                        // Null entries stay in the list that reaches the hook; only non-null
                        // entries have information removed.
                        for (CreativeContent content : list) {
                            if (content != null) {
                                //クリエイティブからコンテンツ通知に不要な情報をクリア
                                content.removeInfoForTriggerNotification();
                            }
                        }
                    }
                    onReceiverContentTrigger(context, list);
                } catch (Exception e) {
                    Log.e("Exception_ContentTrigger:" + e);
                }
            } else if ("UNSATISFY_CONTENT_TRIGGER_CONDITION".equals(kind)) {
                //トリガー条件を外れたクリエイティブ
                try {
                    // The id lists are passed to the hooks as they arrive, which may be null if
                    // the extra is missing.
                    ArrayList<String> content_id_list = intent.getStringArrayListExtra("content_id_list");
                    onReceiverContentTriggerOut(context, content_id_list);
                } catch (Exception e) {
                    Log.e("Exception_ContentTriggerOut:" + e);
                }
            } else if ("SATISFY_APP_TRIGGER_CONDITION".equals(kind)) {
                //アプリトリガー通知
                try {
                    ArrayList<String> trigger_id_list = intent.getStringArrayListExtra("trigger_id_list");
                    onReceiverAppTrigger(context, trigger_id_list);
                } catch (Exception e) {
                    Log.e("Exception_AppTrigger:" + e);
                }
            } else if ("UNSATISFY_APP_TRIGGER_CONDITION".equals(kind)) {
                //アプリトリガーアウト通知
                try {
                    ArrayList<String> trigger_id_list = intent.getStringArrayListExtra("trigger_id_list");
                    onReceiverAppTriggerOut(context, trigger_id_list);
                } catch (Exception e) {
                    Log.e("Exception_AppTrigger OUT:" + e);
                }
            } else {
                Log.d("kind:" + kind);
                // With no listener for the kind, the broadcast is dropped. PopupManager removes
                // its listener after the first delivery, so later deliveries of its kind end here.
                ActionRegistry.ActionListener listener = ActionRegistry.listeners.get(kind);
                if (listener != null) {
                    listener.onAction(context);
                }
            }
        } else if (ACTION_RECEIVE_BOOT_COMPLETED.equals(action)) {
            // A return of true means the subclass has handled startup itself, and TccmManager is
            // not touched.
            if (!onBootCompleted(context, intent)) {
                TccmManager.getInstance(context);
            }
        }
    }

    public abstract void onReceiverContentTrigger(Context context, List<CreativeContent> list);

    public abstract void onReceiverContentTriggerOut(Context context, List<String> list);

    public abstract void onReceiverAppTrigger(Context context, List<String> trigger_id_list);

    public abstract void onReceiverAppTriggerOut(Context context, List<String> trigger_id_list);

}
