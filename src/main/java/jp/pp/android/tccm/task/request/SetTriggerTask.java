/*
 * Adds one app-defined trigger from the "trigger" JSON. It validates the parsed Trigger, rejects
 * area conditions when the "location" plugin is disabled, and looks up the app's pc id. It then
 * stores a ContentInfo2 row and, on a successful insert, registers a ContextTrigger with
 * TriggerRegistry. The stored row's displayText, type codes and raw JSON are what
 * DeleteTriggerTask, ClickTask and GetTriggerListTask later read or match.
 */
package jp.pp.android.tccm.task.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.pp.android.plugin.PluginManager;
import jp.pp.android.sdk.entity.Trigger;
import jp.pp.android.sdk.entity.TriggerType;
import jp.pp.android.backgroundtask.JsonUtils;
import jp.pp.android.tccm.data.ContentTriggerStore;
import jp.pp.android.tccm.trigger.ContextTrigger;
import jp.pp.android.tccm.trigger.TriggerRegistry;
import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.content2.ContentStore;
import jp.pp.android.tccm.util.ContentNameBuilder;
import jp.pp.android.tccm.util.MessageSender;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.task2.RequestTask;

public final class SetTriggerTask extends RequestTask {

    private final Context context;

    private final Bundle bundle;
    private final Message replyMessage;
    private final String appName;
    private final Messenger replyMessenger;


    public SetTriggerTask(Context context, Bundle bundle, Message replyMessage, String appName, Messenger replyMessenger) {
        this.context = context;
        this.bundle = bundle;
        this.replyMessage = replyMessage;
        this.appName = appName;
        this.replyMessenger = replyMessenger;
    }

    @Override
    public final int execute() {

        // Starts at 99 and stays there when no pc id is found, so that case replies with 99.
        int resultCode = 99;
        // Every branch below overwrites this 0 before the reply is sent.
        replyMessage.getData().putInt("result", 0);

        Bundle arguments = bundle;
        Message replyMessage = this.replyMessage;
        String appName = this.appName;


        // 受信内容を解析して1件のTriggerを作成する
        final String triggerString = arguments.getString("trigger");
        final Trigger trigger = JsonUtils.fromJson(triggerString, Trigger.class);
        // Unparseable JSON, an empty id, or a missing start date, end date or type each give
        // result 8.
        if (trigger == null) {
            replyMessage.getData().putInt("result", 8);
        } else if (TextUtils.isEmpty(trigger.getTriggerId()) ||
                trigger.getStartDate() == null ||
                trigger.getEndDate() == null ||
                trigger.getType() == null) {
            replyMessage.getData().putInt("result", 8);
            // 位置情報オプション未使用かつ受信トリガーに位置情報条件が含まれている場合は返却
        } else if (!PluginManager.getInstance(context).isEnabled("location") && trigger.getAreaConditions() != null && trigger.getAreaConditions().size() != 0) {
            replyMessage.getData().putInt("result", 34);
        } else {
            final String pcId = ContentTriggerStore.getInstance(context).getPcId(appName);

            // An empty pc id is only logged, which leaves resultCode at 99.
            if (TextUtils.isEmpty(pcId)) {// PCIDが無い
                Log.d("PPSetAppTrigger", "getPCIdByAppName is pcId Null ! ", "", context);
            } else {
                boolean getIdFrag = true;
                ContentInfo2 newContentInfo = new ContentInfo2();

                // The "app,trigger" key here is the same one DeleteTriggerTask builds to delete
                // the row.
                newContentInfo.displayText = appName + "," + trigger.getTriggerId();
                final SimpleDateFormat dateFormat = Trigger.getDateFormat();
                newContentInfo.startDate = dateFormat.format(trigger.getStartDate());
                // Dates are reformatted with Trigger's own format. extractionDate keeps the
                // untouched request string, which GetTriggerListTask parses back.
                newContentInfo.endDate = dateFormat.format(trigger.getEndDate());
                newContentInfo.extractionDate = triggerString;

                // The codes are comma-terminated so that substring checks such as ClickTask's "2,"
                // match: TIME is "1,", AREA is "2," and TIMEAREA is "1,2,".
                if (TriggerType.TIME.equals(trigger.getType())) {
                    newContentInfo.typeCodes = "1,";
                } else if (TriggerType.AREA.equals(trigger.getType())) {
                    newContentInfo.typeCodes = "2,";
                } else if (TriggerType.TIMEAREA.equals(trigger.getType())) {
                    newContentInfo.typeCodes = "1,2,";
                } else {
                    // Any other type gives result 8 and skips the insert.
                    Log.d("PPSetAppTrigger", "type can not parse ! ", "", context);
                    getIdFrag = false;
                    resultCode = 8;
                }

                if (getIdFrag) {
                    // A successful insert gives 1 and a failed one gives 99.
                    if (ContentStore.insertContent(context, newContentInfo, appName, pcId)) {
                        resultCode = 1;
                    } else {
                        resultCode = 99;
                    }
                }
            }


            // The trigger is registered only after a successful insert.
            if (1 != resultCode) {
                replyMessage.getData().putInt("result", resultCode);
            } else {
                Log.d("registerAppTriggerToContextEngine:" + trigger.getJsonObject());
                // This name is the one DeleteTriggerTask passes to unregister.
                String name = ContentNameBuilder.buildName(appName, trigger.getTriggerId());
                ContextTrigger t = ContentNameBuilder.buildTrigger(trigger, name, false);
                // If buildTrigger returns null, the row stays stored and result 1 is still
                // reported, but no trigger is registered.
                if (t != null) {
                    List<ContextTrigger> triggers = new ArrayList<ContextTrigger>();
                    triggers.add(t);
                    TriggerRegistry.getInstance(context).register(triggers);
                }

                replyMessage.getData().putInt("result", resultCode);
            }
        }


        MessageSender.send(replyMessenger, this.replyMessage);

        return RESULT_SUCCESS;
    }
}
