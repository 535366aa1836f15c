/*
 * Lists the triggers an app has set. Every stored content row for the app is read back, and its
 * extractionDate field (the raw trigger JSON that SetTriggerTask saved) is parsed into a Trigger.
 * The list is serialised under "trigger_list". Rows whose JSON fails to parse are logged and left
 * out, and the result is always 1.
 */
package jp.pp.android.tccm.task.request;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;

import jp.pp.android.sdk.entity.Trigger;
import jp.pp.android.backgroundtask.JsonUtils;
import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.content2.ContentStore;
import jp.pp.android.tccm.util.MessageSender;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.task2.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetTriggerListTask extends RequestTask {
    private final Context context;
    private final Message replyMessage;

    private final String appName;
    private final Messenger replyMessenger;

    public GetTriggerListTask(Context context, Message replyMessage, String appName, Messenger replyMessenger) {
        this.context = context;
        this.replyMessage = replyMessage;
        this.appName = appName;
        this.replyMessenger = replyMessenger;
    }

    /**
     * Returns null only when the store returns null. Otherwise it returns a list that may be
     * shorter than the stored rows.
     */
    private static ArrayList<Trigger> loadTriggers(Context context, String appId) {
        ArrayList<ContentInfo2> triggers = ContentStore.getContents(context, appId, null);
        if (triggers == null) {
            return null;
        }

        final ArrayList<Trigger> buff = new ArrayList<Trigger>();

        for (ContentInfo2 i : triggers) {
            try {
                // extractionDate holds the original request string, not a date.
                JSONObject json = new JSONObject(i.extractionDate);

                Trigger item = new Trigger(json);
                buff.add(item);
            } catch (final JSONException e) {
                // A bad row is logged with its text and the app id, and parsing continues with the
                // next row.
                Log.e("PPGetAppTriggerList",
                        "can not create AppTrigger with JsonObject:" + i.extractionDate, appId, e, context);
            }
        }

        return buff;
    }

    @Override
    public final int execute() {

        Message msg = replyMessage;
        String appId = appName;

        ArrayList<Trigger> triggers = loadTriggers(context, appId);
        // toJsonString receives null when loadTriggers returned null. Result 1 is written
        // regardless, so an empty or missing list is not reported as an error.
        msg.getData().putString("trigger_list", JsonUtils.toJsonString(triggers));
        msg.getData().putInt("result", 1);

        MessageSender.send(replyMessenger, replyMessage);

        return RESULT_SUCCESS;
    }
}
