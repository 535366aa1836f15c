/*
 * Runs the once-a-day maintenance. It first records the batch time. It then stops early if a
 * stored timestamp shows a run less than 24 hours ago. Otherwise it deletes expired contents and
 * their triggers, sends the weekly report (Mondays only) and the daily report, purges states and
 * feedback older than DateRange.getDateString(3), and clears the location history. If the
 * pre-change flag is set, it also promotes it and schedules a GCM ID update. Any exception in
 * these steps is logged and swallowed, and the task always returns RESULT_SUCCESS.
 */
package jp.pp.android.tccm.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.pp.android.push.PopupManager;
import jp.pp.android.sdk.entity.WeekDay;
import jp.pp.android.backgroundtask.BatchTaskScheduler;
import jp.pp.android.backgroundtask.ContentChangeState;
import jp.pp.android.backgroundtask.ScheduleManager;
import jp.pp.android.tccm.content2.ContentFacade;
import jp.pp.android.tccm.content2.ContentFeedbackStore;
import jp.pp.android.tccm.content2.ContentStateStore;
import jp.pp.android.tccm.content2.ContentStore;
import jp.pp.android.tccm.content.model.ContentInfo;
import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.content.model.StringPair;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.logging.EventLogger;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.content.ContentUtil;
import jp.pp.android.tccm.trigger.TriggerRegistry;
import jp.pp.android.tccm.util.ContentNameBuilder;
import jp.pp.android.tccm.util.DateRange;

public class BatchDateTask extends BaseTask implements Serializable {
    public static String BATCH_DATE_TASK_NAME = "batch.date.task";

    @Override
    public final String getName() {
        return BATCH_DATE_TASK_NAME;
    }

    @Override
    public final long getDelay() {
        return 0;
    }

    @Override
    public final long getInterval() {
        return (24 * 60 * 60 * 1000);
    }

    @Override
    public final int execute(Context context) {
        Log.d("BatchDateTask" + "BatchDateTask Start");

        final Date now = new Date();

        // Written before the 24-hour guard, so the batch time is updated even on runs that skip
        // the maintenance.
        BatchTaskScheduler.saveBatchTime(context, "batch.date", now.getTime());

        // The last-run timestamp is overwritten inside this check, before any work is done, so a
        // run that later throws still counts as done for the next 24 hours.
        if (!checkAndUpdateLastRun(context, now)) {
            return RESULT_SUCCESS;
        }

        try {
            Log.d("BatchDateTask" + ":deleteContentInfoByDate");
            // 日付で期限切れのコンテンツを削除する
            deleteContentsGroupedByKey(context, DateRange.getDateString());

            deleteCcsContents(context, DateRange.getDateString());

            // 月曜のみレポート送信する
            final Calendar cal = Calendar.getInstance();
            // The WeekDay code is parsed as an integer and compared with Calendar.DAY_OF_WEEK, so
            // it must use Calendar's numbering. A non-numeric code throws, which skips every later
            // step through the catch below.
            final boolean isMonday = (cal.get(Calendar.DAY_OF_WEEK) == Integer.valueOf(WeekDay.MONDAY.getCode()));

            if (isMonday) {
                EventLogger.logWeeklyReport(context);
            }

            // 状態とフィードバックを日付で削除
            ContentStateStore.deleteStatesBefore(context, DateRange.getDateString(3));
            ContentFeedbackStore.deleteFeedbackBefore(context, DateRange.getDateString(3));

            // 日報を送信する
            EventLogger.logDailyReport(context);

            removeHistory(context, "location_history");

            // Turning the pre-change flag into the all-change flag makes ContentExtractionTask
            // request the full list on its next run and prune "pink" contents that are no longer
            // listed.
            if (ContentChangeState.getInstance(context).isPreChangeFlag()) {
                ContentChangeState.getInstance(context).setAllChangeFlag(true);

                final GcmIdUpdateTask gcmIdUpdateTask = new GcmIdUpdateTask();
                // A single GCM ID update is scheduled with the arguments 10,000 ms and 0.
                ScheduleManager.getInstance(context).scheduleRepeating(gcmIdUpdateTask, 10 * 1000, 0);
            }
        } catch (Exception e) {
            Log.d("BatchDateTask" + " Error!", e);
        }

        return RESULT_SUCCESS;
    }

    /**
     * Putting null for "<category>_value" removes that key in SharedPreferences. commit writes
     * synchronously before the method returns.
     */
    private static void removeHistory(Context context, String category) {
        if (context == null || TextUtils.isEmpty(category) || TextUtils.isEmpty(category + "_value")) {
            return;
        }

        final SharedPreferences.Editor editor = context.getSharedPreferences(category, Context.MODE_PRIVATE).edit();
        editor.putString(category + "_value", null);
        editor.commit();
    }

    /**
     * Groups expired content IDs by pcId and dismisses each content's notification, then calls
     * processTriggers once per group. For example, (k1,c1), (k1,c2) and (k2,c3) give {k1:[c1,c2],
     * k2:[c3]}, which means two calls. Only a null list returns false; a failed group is logged
     * and the rest still run.
     */
    private static boolean deleteContentsGroupedByKey(Context context, String dateString) {
        final ArrayList<ContentInfo> contentInfoList = ContentFacade.getExpiredContents(context, dateString);
        if (contentInfoList == null) {
            return false;
        }

        final Map<String, ArrayList<String>> contentKeyContentIdsMap = new HashMap<>();
        for (final ContentInfo contentInfo : contentInfoList) {
            final String key = contentInfo.pcId;
            ArrayList<String> contentIdsByKey = contentKeyContentIdsMap.get(key);
            if (contentIdsByKey == null) {
                contentIdsByKey = new ArrayList<>();
                contentKeyContentIdsMap.put(key, contentIdsByKey);
            }

            contentIdsByKey.add(contentInfo.contentId);

            // 期限切れコンテンツの通知を消す
            PopupManager.instance.dismissNotification(context, contentInfo.contentId);
        }

        for (Map.Entry<String, ArrayList<String>> entry : contentKeyContentIdsMap.entrySet()) {
            boolean ret = ContentUtil.processTriggers(context, entry.getKey(), entry.getValue());
            if (!ret) {
                Log.d("ContentService", "", "deleteContentWorker" + " is Error ! ", context);
            }
        }

        return true;
    }

    /**
     * Returns false when the stored time is less than one day earlier: for example, 23 hours ago
     * gives 82,800,000 < 86,400,000 ms. A missing or unparsable value, a gap of a day or more, or
     * a stored time that is equal to or after now (diff ≤ 0) all store now and return true. A null
     * now returns false without writing anything.
     */
    private static boolean checkAndUpdateLastRun(Context context, Date now) {
        if (now != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
            final String nextExecutedAtStr = PreferenceHelper.getString(context, "BATCH_DATE_TASK_PREF_KEY");

            Date executedAt = null;
            if (nextExecutedAtStr != null) {
                try {
                    executedAt = sdf.parse(nextExecutedAtStr);
                } catch (ParseException pe) {
                }
            }

            // 時差の差が1日未満の場合
            if (executedAt != null) {
                final long diff = now.getTime() - executedAt.getTime();

                if (diff < 86400000 && diff > 0) {
                    return false;
                }
            }

            // 実行時間を更新
            PreferenceHelper.setString(context, "BATCH_DATE_TASK_PREF_KEY", sdf.format(now));
            return true;
        }
        // 現在時刻がnull
        return false;
    }

    /**
     * Works in two passes over the same list. The first deletes each content's status. The second
     * removes the trigger whose name ContentNameBuilder builds for the entry. Type 0 uses the
     * content trigger naming and type 1 the catch trigger naming; other types keep their trigger.
     * The result is always true, even for a null list or a failed status delete.
     */
    private static boolean deleteCcsContents(final Context context, final String dateString) {
        final boolean result = true;

        final ArrayList<ContentInfo2> teList = ContentStore.getContentsByDate(context, dateString);
        if (teList == null) {
            Log.d(BatchDateTask.class.getName(), "teList is Null ! ", "", context);
            return result;
        }

        // コンテンツStatus情報の削除
        for (final ContentInfo2 ti : teList) {
            final StringPair stringPair = new StringPair();

            stringPair.value = ti.contentId;
            stringPair.key = ti.pcId;

            final boolean ret = ContentFacade.deleteContentStatus(context, stringPair, ti.type);
            if (!ret) {
                Log.d(BatchDateTask.class.getName(), "deleteCCSContent is Error ! ", "", context);
            }
        }

        // トリガー削除
        for (final ContentInfo2 ti : teList) {
            final String triggerName;
            final int triggerBuildType;

            if (ti.type == 0) {
                triggerBuildType = ContentNameBuilder.TYPE_CONTENT_TRIGGER;
            } else if (ti.type == 1) {
                triggerBuildType = ContentNameBuilder.TYPE_CATCH_TRIGGER;
            } else {
                continue;
            }

            triggerName = ContentNameBuilder.buildName(triggerBuildType, ti);

            final List<String> triggerIdList = new ArrayList<>();
            triggerIdList.add(triggerName);
            TriggerRegistry.getInstance(context).removeTriggers(triggerIdList);
        }

        return result;
    }
}
