/*
 * Deletes one app-defined trigger named by "trigger_id". It removes the stored content row keyed
 * "appId,triggerId" and unregisters the matching ContextTrigger, whose name comes from
 * ContentNameBuilder.buildName. The reply carries result 1, or 8 when trigger_id is null or empty,
 * and it is sent in both cases.
 */
package jp.pp.android.tccm.task.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.pp.android.tccm.trigger.TriggerRegistry;
import jp.pp.android.tccm.content2.ContentStore;
import jp.pp.android.tccm.util.ContentNameBuilder;
import jp.pp.android.tccm.util.MessageSender;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.task2.RequestTask;

public final class DeleteTriggerTask extends RequestTask {
    private final Context context;

    private final Bundle bundle;
    private final Message replyMessage;
    private final String appId;
    private final Messenger replyMessenger;

    public DeleteTriggerTask(Context context, Bundle bundle, Message replyMessage, String appId, Messenger replyMessenger) {
        this.context = context;
        this.bundle = bundle;
        this.replyMessage = replyMessage;
        this.appId = appId;
        this.replyMessenger = replyMessenger;
    }

    @Override
    public final int execute() {
        Bundle arguments = bundle;
        Message replyMessage = this.replyMessage;

        final String appId = this.appId;
        final String triggerId = arguments.getString("trigger_id");

        final Message msg = replyMessage;
        if (!TextUtils.isEmpty(triggerId)) {
            // This key has the same "app,trigger" shape that SetTriggerTask stores as displayText.
            // For example, app "a1" and trigger "t9" give "a1,t9".
            final String contentId = appId + "," + triggerId;
            ContentStore.deleteContent(context, contentId, appId);

            // This is the same buildName used when SetTriggerTask registers the trigger, so the
            // name matches the registered trigger.
            final String t = ContentNameBuilder.buildName(appId, triggerId);
            Log.d("DEL APP TRIGGER " + t);
            List<String> names = new ArrayList<String>();
            names.add(t);
            TriggerRegistry.getInstance(context).unregister(names);

            msg.getData().putInt("result", 1);
        } else {
            // Nothing is deleted or unregistered on this path.
            msg.getData().putInt("result", 8);
        }

        MessageSender.send(replyMessenger, this.replyMessage);

        return RESULT_SUCCESS;
    }
}
