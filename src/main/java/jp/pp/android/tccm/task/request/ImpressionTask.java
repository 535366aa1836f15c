/*
 * Records impressions for the content ids in "imp_content_id_list" under the given package. A
 * first impression is saved as a new record, and later ones update the existing record. The reply
 * is sent in all cases, and this task writes no "result" value into it.
 */
package jp.pp.android.tccm.task.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.pp.android.tccm.content2.ImpressionStore;
import jp.pp.android.tccm.util.MessageSender;
import jp.pp.android.tccm.task2.RequestTask;

public final class ImpressionTask extends RequestTask {

    private final Context context;

    private final Bundle bundle;
    private final Message replyMessage;
    private final String appName;
    private final Messenger replyMessenger;

    public ImpressionTask(Context context, Bundle bundle, Message replyMessage, String appName, Messenger replyMessenger) {
        this.context = context;
        this.bundle = bundle;
        this.replyMessage = replyMessage;
        this.appName = appName;
        this.replyMessenger = replyMessenger;
    }

    @Override
    public final int execute() {
        Bundle arguments = bundle;
        Message replyMessage = this.replyMessage;

        final ArrayList<String> idList = arguments.getStringArrayList("imp_content_id_list");
        final String packageName = arguments.getString("package_name");

        String appName = this.appName;
        // The list, appName and package_name must all be present. Otherwise no impression is
        // stored, but the reply is still sent.
        if (idList != null && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(packageName)) {

            for (String cid : idList) {
                // Empty ids and the literal id "dummy" are skipped.
                if (TextUtils.isEmpty(cid)) {
                    continue;
                }

                if (cid.equals("dummy")) {
                    continue;
                }

                int newImpCnt = 0;
                final int impCnt = ImpressionStore.getImpressionCount(cid, context, packageName);

                // A stored count of 0 leads to saveImpression. Any other count calls
                // updateImpression with that same count; for example, a count of 3 passes 3.
                if (0 == impCnt) {//初回
                    ImpressionStore.saveImpression(cid, appName, context, packageName);
                } else {//2回目以降
                    newImpCnt = impCnt;
                    ImpressionStore.updateImpression(cid, context, newImpCnt, packageName);
                }
            }
        }


        // The reply message goes back as received, since no key is added here.
        MessageSender.send(replyMessenger, replyMessage);

        return RESULT_SUCCESS;
    }
}
