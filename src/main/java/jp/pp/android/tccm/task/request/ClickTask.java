/*
 * Handles a click on a content item. execute reads "content_id", resolveContent looks up the
 * item's after-click action, and the action is mapped into the reply's after_click_* fields before
 * the reply is sent. Only when the result is 1 does it then call handleClick. handleClick marks
 * the content, resets the state of matching stored rows (re-registering area triggers), schedules
 * notifications for rows with type code 4 whose date range covers today, and logs a CLICK event.
 * Because the reply goes out first, the caller receives its answer before that storage work runs.
 */
package jp.pp.android.tccm.task.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.pp.android.tccm.trigger.ContextTrigger;
import jp.pp.android.tccm.trigger.TriggerRegistry;
import jp.pp.android.tccm.content.model.ContentInfo;
import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.content2.ContentFacade;
import jp.pp.android.tccm.content2.ContentStore;
import jp.pp.android.tccm.util.AppInfo;
import jp.pp.android.tccm.util.ContentNameBuilder;
import jp.pp.android.tccm.util.DateRange;
import jp.pp.android.tccm.util.MessageSender;
import jp.pp.android.tccm.logging.EventLogger;
import jp.pp.android.tccm.task2.RequestTask;

public final class ClickTask extends RequestTask {
    private final Context context;
    /**
     * Assigned only when content_id is non-empty. If it stays null, execute skips handleClick.
     */
    private ClickResult clickResult;

    private final Bundle bundle;
    private final Message replyMessage;
    private final String appName;
    private final String pcId;
    private final Messenger replyMessenger;

    public ClickTask(Context context, Bundle bundle, Message replyMessage, String appName, String pcId, Messenger replyMessenger) {
        this.context = context;
        this.bundle = bundle;
        this.replyMessage = replyMessage;
        this.appName = appName;
        this.pcId = pcId;
        this.replyMessenger = replyMessenger;
    }

    /**
     * target holds a URL or a phone number, depending on actionType. resultCode is 1 or 8.
     */
    public static final class ClickResult {
        public String target;
        public String actionType;
        public int resultCode;
    }

    /**
     * The result is 1 only if the content exists and has an afterClickKind. target prefers
     * afterClickArgument over destinationUrl; for example, a null argument with destinationUrl "u"
     * gives target "u".
     */
    public static final ClickResult resolveContent(Context context, String apId, String contentId) {
        ClickResult result = new ClickResult();

        ContentInfo content = ContentFacade.getActionResultFeedback(context, apId, contentId);
        if (content != null) {
            String actionType = content.afterClickKind;
            String target = content.afterClickArgument != null ? content.afterClickArgument : content.destinationUrl;
            if (actionType != null) {
                result.target = target;
                result.actionType = actionType;
            } else {
                // Content with no action kind is handled exactly like missing content.
                content = null;
            }
        }

        // Any failure reports actionType "none" with result 8, and target stays null.
        if (content == null) {
            result.actionType = "none";
            result.resultCode = 8;
        } else {
            result.resultCode = 1;
        }

        return result;
    }

    /**
     * Returns early when markContentRecated reports false. Otherwise it makes two passes over the
     * rows stored for this app and content id.
     */
    public static final void handleClick(Context context, String appName, String contentId, String pcId) {
        if (!ContentFacade.markContentRecated(context, contentId, appName)) {
            return;
        }

        Calendar now = Calendar.getInstance();

        ArrayList<ContentInfo2> contents = ContentStore.findContents(context, appName, contentId);

        if (contents != null) {
            // リセットStart
            for (ContentInfo2 i : contents) {

                // Type codes are comma-terminated lists such as "1,2,", as written by
                // SetTriggerTask. Rows without them are skipped.
                if (i.typeCodes == null) {
                    continue;
                }

                // Only rows whose ngFlag is 1 or 2 are reset.
                if ((1 == i.ngFlag) || (2 == i.ngFlag)) {

                    // A row carrying code 4 or 6 gets its state set to 0, both in the store and in
                    // memory, and is tagged with the caller's pcId. The continue keeps it out of
                    // the area branch.
                    boolean isSetTime = i.typeCodes.contains("4" + ",");
                    if (!isSetTime) {
                        isSetTime = i.typeCodes.contains("6" + ",");
                    }

                    if (isSetTime) {
                        ContentStore.updateState(context, appName, contentId, i.pcId, pcId, 0);
                        i.state = 0;
                        i.tag = pcId;
                        continue;
                    }

                    // SetTriggerTask writes "2," for AREA and TIMEAREA triggers. Such rows are
                    // rebuilt as a ContextTrigger and registered again before their state is set
                    // to 0.
                    boolean isAreaContents = i.typeCodes.contains("2" + ",");

                    if (isAreaContents) {
                        // The tag is set before buildTrigger is called, and buildTrigger receives
                        // this row.
                        i.tag = pcId;
                        ContextTrigger trigger = ContentNameBuilder.buildTrigger(
                                context,
                                ContentNameBuilder.DEFAULT_SOURCE,
                                i,
                                false);

                        List<ContextTrigger> toRegister =
                                new ArrayList<ContextTrigger>();

                        toRegister.add(trigger);
                        TriggerRegistry.getInstance(context).register(toRegister);
                        ContentStore.updateState(context, appName, contentId, i.pcId, pcId, 0);
                    }
                }
            }
            // リセットEnd

            // 日時有効アラームの仕掛け
            String typeCode = 4 + ",";
            // Second pass: only rows with code 4 that are not enabled and whose start/end range
            // includes today get a notification, scheduled with the Calendar captured before the
            // first pass.
            Date today = new Date();
            for (ContentInfo2 i : contents) {

                if (i.typeCodes == null || i.typeCodes.indexOf(typeCode) == -1) {
                    continue;
                }

                if (i.isEnabled()) {
                    continue;
                }

                if (!DateRange.isInRange(today, i.startDate, i.endDate)) {
                    continue;
                }

                AppInfo.scheduleNotification(context, appName, contentId, i.pcId, pcId, now);
            }

            // A CLICK event is logged only when findContents returned a list.
            if (!EventLogger.log("CLICK", contentId, pcId, appName, context, null, 0)) {
                return;
            }
        }
    }

    @Override
    public final int execute() {

        String contentId = bundle.getString("content_id");

        Message msg = replyMessage;
        // A null or empty content_id gives result 8 and no after_click fields.
        if (!TextUtils.isEmpty(contentId)) {
            clickResult = resolveContent(context, appName, contentId);

            // The type-to-value mapping is redirect_lp → url with type 1, telephone → tel with
            // type 2, and redirect_app → url with type 3. Any other kind, including "none", clears
            // both fields and uses type 0.
            if ("redirect_lp".equals(clickResult.actionType)) {
                //飛び先URLをセット
                msg.getData().putString("after_click_url", clickResult.target);
                msg.getData().putInt("after_click_type", 1);
            } else if ("telephone".equals(clickResult.actionType)) {
                //電話番号をセット
                msg.getData().putString("after_click_tel", clickResult.target);
                msg.getData().putInt("after_click_type", 2);
            } else if ("redirect_app".equals(clickResult.actionType)) {
                //飛び先URLをセット
                msg.getData().putString("after_click_url", clickResult.target);
                msg.getData().putInt("after_click_type", 3);
            } else {
                msg.getData().putString("after_click_tel", null);
                msg.getData().putString("after_click_url", null);
                msg.getData().putInt("after_click_type", 0);
            }

            //リザルトコードをセット
            msg.getData().putInt("result", clickResult.resultCode);
        } else {
            msg.getData().putInt("result", 8);
        }

        // The reply is sent before handleClick runs, so the caller does not wait on the store and
        // registry updates.
        MessageSender.send(replyMessenger, replyMessage);

        if ((clickResult != null) && (1 == clickResult.resultCode)) {
            handleClick(context, appName, contentId, pcId);
        }

        return RESULT_SUCCESS;
    }
}
