/*
 * Handles a boot request by starting TccmManager, reading "pc_id" and "app_version" from the
 * request bundle and registering them with ContentTriggerStore under the app name. It then writes
 * a result code into the reply message, logs a BOOT event and sends the reply. The pcId field is
 * filled during execute and is read again by the log call.
 */
package jp.pp.android.tccm.task.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import jp.pp.android.backgroundtask.TccmManager;
import jp.pp.android.tccm.data.ContentTriggerStore;
import jp.pp.android.tccm.util.MessageSender;
import jp.pp.android.tccm.logging.EventLogger;
import jp.pp.android.tccm.task2.RequestTask;

public final class BootTask extends RequestTask {

    private final Context context;
    private final Bundle bundle;
    private final Message replyMessage;
    private final String appName;
    private final Messenger replyMessenger;


    public BootTask(Context context, Bundle bundle, Message replyMessage, String appName, Messenger replyMessenger) {
        this.context = context;
        this.bundle = bundle;
        this.replyMessage = replyMessage;
        this.appName = appName;
        this.replyMessenger = replyMessenger;
    }

    /**
     * Set only inside execute and stays null when the request carries no "pc_id"; the BOOT log
     * call still receives it.
     */
    private String pcId;

    @Override
    public final int execute() {

        TccmManager.start(context);

        Bundle arguments = bundle;
        Message replyMessage = this.replyMessage;
        String appName = this.appName;

        arguments.getBoolean("push_flag");
        pcId = arguments.getString("pc_id");
        final String ver = arguments.getString("app_version");

        // With no pc_id, nothing is registered and the result is 8.
        if (pcId == null) {
            replyMessage.getData().putInt("result", 8);

        } else {
            // register yields three outcomes: null gives result 11, true flushes the event log and
            // gives 1, and false gives 1 without a flush.
            Boolean isChange = ContentTriggerStore.register(context, pcId, appName, ver);

            int resultCode;
            if (isChange == null) {
                resultCode = 11;
            } else {
                if (isChange) {
                    EventLogger.flush(context);
                }
                resultCode = 1;
            }

            replyMessage.getData().putInt("result", resultCode);
        }

        // Logged on every path, including the one where pc_id was missing.
        EventLogger.log("BOOT", null, this.appName, pcId, context, null, 0);

        // Both branches above already stored "result", so the default of 1 is used only if that
        // key is absent.
        this.replyMessage.getData().putInt("result", this.replyMessage.getData().getInt("result", 1));
        MessageSender.send(replyMessenger, this.replyMessage);

        return RESULT_SUCCESS;
    }
}
