/*
 * Delivers results from the service side: Messenger replies for IPC callers, flag writes to
 * preferences, and PPSDK_ACTION broadcasts addressed to one app package. Each broadcast carries an
 * intent_kind string that tells the receiver which extra to read. That extra is trigger_id_list
 * for app triggers, content_list as a JSON string for satisfied contents, and content_id_list for
 * contents that stopped matching.
 */
package jp.pp.android.tccm.util;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

import jp.pp.android.backgroundtask.JsonUtils;
import jp.pp.android.sdk.entity.CreativeContent;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.content.model.ContentInfo;
import jp.pp.android.tccm.logging.Log;

/**
 * IPCの返信と、アプリへの jp.pp.android.PPSDK_ACTION ブロードキャスト.
 */
public final class MessageSender {

    public static final String ACTION = "jp.pp.android.PPSDK_ACTION";

    private MessageSender() {
    }

    /**
     * 返信を送る. 送り先が無いか届かなければ何もしない.
     */
    public static void send(final Messenger messenger, final Message message) {
        if (messenger == null || message == null) {
            return;
        }
        try {
            // A RemoteException, for example when the receiving process has gone, is logged and
            // swallowed, so callers never see a delivery failure.
            messenger.send(message);
        } catch (RemoteException e) {
            Log.e("MessageSender#send", e);
        }
    }

    /**
     * 利用者が選んだ設定を "1"/"0" で記録する (既定の設定ファイル).
     */
    public static void send(final Context context, final String key, final boolean value) {
        // The flag is stored as the string "1" or "0", so a reader compares text rather than
        // reading a boolean.
        PreferenceHelper.put(context, key, value ? "1" : "0");
    }

    /** send(Context, String, boolean) の別名. */
    public static void setFlag(final Context context, final String key, final boolean value) {
        send(context, key, value);
    }

    /**
     * アプリトリガーの成立/不成立をアプリに知らせる.
     */
    public static void sendActionTrigger(final Context context, final ArrayList<String> triggerIds,
            final String packageName, final boolean isInput) {
        // setPackage limits delivery to receivers in that one package.
        final Intent intent = new Intent(ACTION).setPackage(packageName);
        intent.putExtra("intent_kind",
                isInput ? "SATISFY_APP_TRIGGER_CONDITION" : "UNSATISFY_APP_TRIGGER_CONDITION");
        intent.putStringArrayListExtra("trigger_id_list", triggerIds);
        context.sendBroadcast(intent);
    }

    /**
     * 条件を満たしたコンテントをアプリに送る (CreativeContent のJSON配列).
     */
    public static void sendContents(final Context context, final ArrayList<ContentInfo> contents,
            final String packageName) {
        final ArrayList<CreativeContent> list = new ArrayList<CreativeContent>();
        // contents must not be null, and an empty list still sends a broadcast.
        for (ContentInfo content : contents) {
            final CreativeContent creative = new CreativeContent(content.contentId, content.title,
                    content.displayText1, content.tag);
            // displayText1 goes in through the constructor, and displayText4 goes into text slot 4
            // of the CreativeContent.
            creative.setText(4, content.displayText4);
            creative.setPushSetting(content.pushSetting);
            creative.setClientParameter(content.clientParameter);
            list.add(creative);
        }
        final Intent intent = new Intent(ACTION).setPackage(packageName);
        intent.putExtra("intent_kind", "SATISFY_CONTENT_TRIGGER_CONDITION");
        // The whole list travels as a single JSON string extra, not as parcelable objects.
        intent.putExtra("content_list", JsonUtils.toJsonString(list));
        context.sendBroadcast(intent);
    }

    /**
     * 条件を外れたコンテントのIDをアプリに送る.
     */
    public static void sendContentIds(final Context context, final ArrayList<String> contentIds,
            final String packageName) {
        final Intent intent = new Intent(ACTION).setPackage(packageName);
        intent.putExtra("intent_kind", "UNSATISFY_CONTENT_TRIGGER_CONDITION");
        intent.putStringArrayListExtra("content_id_list", contentIds);
        context.sendBroadcast(intent);
    }
}
