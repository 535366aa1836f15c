/*
 * Runs every three hours (FEEDBACK_INTERVAL is 10,800,000 ms) to send locally stored impressions,
 * content states and feedback to the server. It records the batch time first, then returns
 * RESULT_RETRY while DeviceInfo reports more than 10,000 stored items; a count of exactly 10,000
 * still proceeds. Each state or feedback map is posted, and only the keys the post call returns
 * are deleted. Keys that are not returned stay for the next run.
 */
package jp.pp.android.tccm.task;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.pp.android.backgroundtask.BatchTaskScheduler;
import jp.pp.android.tccm.content2.ContentFeedbackStore;
import jp.pp.android.tccm.content2.ContentStateStore;
import jp.pp.android.tccm.content2.ImpressionStore;
import jp.pp.android.tccm.data.DeviceInfo;
import jp.pp.android.tccm.logging.EventLogger;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.util.ContentHttpUtil;

public class PrepareFeedbackTask extends BaseTask implements Serializable {

    public static String PREPARE_FEEDBACK_TASK_NAME = "prepare.send.feedback.task";

    public static long FEEDBACK_INTERVAL = 3 * 60 * 60 * 1000;

    @Override
    public final String getName() {
        return PREPARE_FEEDBACK_TASK_NAME;
    }

    @Override
    public final long getDelay() {
        return 0;
    }

    @Override
    public final long getInterval() {
        return FEEDBACK_INTERVAL;
    }

    @Override
    public final int execute(Context context) {
        BatchTaskScheduler.saveBatchTime(context, "batch.feedback", new Date().getTime());

        try {
            final int count = DeviceInfo.getStoredItemCount();

            if (count > 10000) {
                return RESULT_RETRY;
            }

            sendFeedbackAndPurge(context);
        } catch (Exception e) {
            Log.d("PrepareSendingSendingFeedbackTask.doTask() Error!", e);
        }

        return RESULT_SUCCESS;
    }

    private void sendFeedbackAndPurge(Context context) {
        final ArrayList<Object> impData = ImpressionStore.getImpressionData(context);
        // getImpressionData returns a positional list: index 0 holds the content IDs, 1 the
        // counts, 2 the type and 3 the log URLs. The loop indexes the counts and URLs with the
        // same i as the IDs, so they must be at least as long as the ID list.
        final ArrayList<String> contentIds = (ArrayList<String>) impData.get(0);
        final ArrayList<Integer> impCounts = (ArrayList<Integer>) impData.get(1);
        final String impType = (String) impData.get(2);
        final ArrayList<String> logUrls = (ArrayList<String>) impData.get(3);

        // IMPログの送信
        if (contentIds.size() != 0 && impCounts.size() != 0 && !TextUtils.isEmpty(impType) && logUrls.size() != 0) {
            for (int i = 0; i < contentIds.size(); i++) {
                EventLogger.logEvent("IMP", contentIds.get(i), logUrls.get(i), impType, context,
                        null, impCounts.get(i));
            }
        }

        // タイプ0の状態
        final HashMap<String, String> type0States = ContentStateStore.getStatesByType(context, 0);
        if (type0States != null && type0States.size() > 0) {
            // Each key returned by postStateType0 is deleted. An empty result leaves every type-0
            // state stored.
            for (String key : ContentHttpUtil.postStateType0(type0States)) {
                ContentStateStore.deleteState(context, key);
            }
        }

        // タイプ1の状態
        final HashMap<String, String> type1States = ContentStateStore.getStatesByType(context, 1);
        if (type1States != null && type1States.size() > 0) {
            for (String key : ContentHttpUtil.postStateType1(type1States)) {
                ContentStateStore.deleteState(context, key);
            }
        }

        // フィードバック
        final HashMap<String, String> feedbacks = ContentFeedbackStore.getFeedbackMap(context);
        if (feedbacks != null && feedbacks.size() > 0) {
            // Feedback entries are posted through postStateType1, the same call used for the
            // type-1 states above, and deleted from ContentFeedbackStore by returned key.
            for (String key : ContentHttpUtil.postStateType1(feedbacks)) {
                ContentFeedbackStore.deleteFeedback(context, key);
            }
        }
    }
}
