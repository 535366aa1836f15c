/*
 * Decides which periodic background batches need re-registering, and keeps their last-run times in
 * the private "batch.pref" preferences. Four parallel arrays describe the batches by index, so
 * entry i of batchNames, batchIntervals, batchImmediateFlags and batchTaskClasses all refer to the
 * same batch. taskNames lists the job names that cancelBatchTasks removes from ScheduleManager.
 * saveBatchTime records a run time under a batch name, and runDueBatchTasks later compares that
 * time with the supplied clock. All public methods are static synchronized, so they serialize on
 * the class.
 */
package jp.pp.android.backgroundtask;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashMap;

import jp.pp.android.push.DateBatchTask;
import jp.pp.android.tccm.task.BaseTask;
import jp.pp.android.tccm.task.BatchDateTask;
import jp.pp.android.tccm.task.PrepareFeedbackTask;

public final class BatchTaskScheduler {

    private static final String BATCH_PREF_NAME = "batch.pref";

    private static final String[] taskNames = {
        "push.batch.date.task",
        PrepareFeedbackTask.PREPARE_FEEDBACK_TASK_NAME,
        BatchDateTask.BATCH_DATE_TASK_NAME };

    /**
     * Preference keys for each batch's last-run time; saveBatchTime must be called with one of
     * these keys for runDueBatchTasks to see the run.
     */
    private static final String[] batchNames = {
        "batch.get.config",
        "batch.feedback",
        "batch.date" };

    /**
     * Intervals are in milliseconds; the third one is 24 hours.
     */
    private static final long[] batchIntervals = {
        AlarmManager.INTERVAL_HOUR,
        PrepareFeedbackTask.FEEDBACK_INTERVAL,
        86400000L
    };

    private static final boolean[] batchImmediateFlags = {
            false,
            false,
            false
            };

    private static final Class<?>[] batchTaskClasses = {
        DateBatchTask.class,
        PrepareFeedbackTask.class,
        BatchDateTask.class };

    public static synchronized void cancelBatchTasks(Context context) {
        if (context != null) {
            ScheduleManager manager = ScheduleManager.getInstance(context);
            for (String name : taskNames) {
                manager.cancelJob(name);
            }
        }
    }

    public static synchronized void saveBatchTime(Context context, String key, long time) {
        if (context != null && key != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(BATCH_PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putLong(key, time);
            // commit writes synchronously, so a runDueBatchTasks call made right after this sees
            // the new time.
            editor.commit();
        }
    }

    // 最終実行日時が無い、現在時刻が最終実行日時より前、
    // または（最終実行日時＋実行間隔＋5分）を過ぎている場合にBatchを実行。
    public static synchronized void runDueBatchTasks(Context context, Date now) {
        if (context != null && now != null) {
            SharedPreferences pref = context.getSharedPreferences(BATCH_PREF_NAME, Context.MODE_PRIVATE);

            @SuppressWarnings("unchecked")
			HashMap<String, Long> lastBatchTimes = (HashMap<String, Long>) pref.getAll();
            for (int i = 0; i < batchNames.length; i++) {
                Long lastRunMillis = lastBatchTimes.get(batchNames[i]);
                long interval = batchIntervals[i];
                // The window includes both ends. With an hourly interval and a last run at
                // 1,000,000 ms, a now of 4,900,000 (1,000,000 + 3,600,000 + 300,000) is inside it
                // and nothing happens. A now of 4,900,001, a missing time, or a now before the
                // last run all trigger rescheduling.
                boolean due = lastRunMillis != null && now.getTime() >= lastRunMillis
                        && now.getTime() <= (lastRunMillis + interval + 300000L);
                if (!due) {
                    Class<?> taskClass = batchTaskClasses[i];
                    try {
                    	// A class that cannot be instantiated is skipped silently, and the loop
                    	// goes on to the next batch.
                    	BaseTask task = (BaseTask)taskClass.newInstance();
                        // 即時実行の場合は新規にスケジュールする
                        if (batchImmediateFlags[i]) {
                            ScheduleManager.getInstance(context).scheduleOnce(task);
                        }
                        // 繰り返しタスクとして登録しなおし
                        ScheduleManager.getInstance(context).scheduleRepeating(task, task.getDelay(), task.getInterval());
                    } catch (IllegalAccessException e) {
                        // ignore
                    } catch (InstantiationException e) {
                        // ignore
                    }
                }
            }
        }

    }
}
