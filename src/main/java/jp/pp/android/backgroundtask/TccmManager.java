/*
 * Holds one shared controller that starts and stops the background system. The started flag is
 * persisted as "start" in "tccm.cfg", so a new process resumes in the same state when the
 * constructor runs. Starting sets the trigger listener and plugin manager, registers the GCM
 * sender with PPReceiver, runs due batch tasks, schedules two repeating tasks and forces the time
 * engine alarm 10 seconds ahead. runPendingJobs takes due tasks from ScheduleManager and passes
 * them to JobExecutor; while stopped, it skips tasks that may not run on stop.
 */
package jp.pp.android.backgroundtask;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.pp.android.plugin.PluginManager;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.task.AreaMonitorTask;
import jp.pp.android.tccm.task.BaseTask;
import jp.pp.android.tccm.task.UpdateTccmStatusTask;
import jp.pp.android.tccm.trigger.TriggerRegistry;
import jp.pp.android.tccm.timetrigger.TimeEngine;

/**
 * TCCMの動作を制御するクラスです。
 */
public final class TccmManager {

    /**
     * Created lazily by getInstance; later calls only replace its context.
     */
    private static TccmManager instance;

    /**
     * Guards creation of instance only.
     */
    private static Object lock = new Object();

    /**
     * Guards started and the whole start and stop sequences, so they cannot interleave.
     */
    private static Object startLock = new Object();

    /** Android Context */
    private Context context;

    /** ジョブエクゼキュータ */
    private final JobExecutor jobExecutor;

    /** スタートフラグ */
    private boolean started;

    public static TccmManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new TccmManager(context);
            } else {
                instance.context = context;
            }
            return instance;
        }
    }

    /**
     * 外部からインスタンス生成しないようにprivateにする
     *
     * @param context Android Context
     */
    private TccmManager(Context context) {
        this.context = context;

        jobExecutor = new JobExecutor();

        // Resumes a persisted started state by running the same steps as start, without writing
        // the flag again.
        synchronized (startLock) {
            started = "1".equals(PreferenceHelper.getString(
                    context, "tccm.cfg", "start"));

            if (started) {
                registerTriggers();

                final GcmManager gcmManager = GcmManager.getInstance(context);
                gcmManager.registerSenderId("YOUR_GCM_SENDER_ID", PPReceiver.class);

                // すでに設定されているバッチタスクを実行
                final Date now = new Date();
                BatchTaskScheduler.runDueBatchTasks(context, now);

                scheduleJobs();
                scheduleNextJobs();
            }
        }
    }

    public static void start(Context context) {
        TccmManager ins = getInstance(context);

        synchronized (startLock) {
            // A second start while already started does nothing.
            if (!ins.started) {
                ins.started = true;
                // Persisted before the setup steps, so the constructor in a later process repeats
                // them.
                PreferenceHelper.putString(ins.context, "tccm.cfg", "start", "1");
                ins.registerTriggers();

                final GcmManager gcmManager = GcmManager.getInstance(ins.context);
                gcmManager.registerSenderId("YOUR_GCM_SENDER_ID", PPReceiver.class);

                // すでに設定されているバッチタスクを実行
                final Date now = new Date();
                BatchTaskScheduler.runDueBatchTasks(ins.context, now);

                ins.scheduleJobs();
                ins.scheduleNextJobs();
            }
        }
    }

    public static void stop(Context context) {
        getInstance(context).stopInstance();
    }

    private void registerTriggers() {
        TriggerRegistry.getInstance(context).setListener(new PPContextTriggerEventProcessor(context));
        PluginManager.getInstance(context);
    }

    private void scheduleJobs() {
        AreaMonitorTask task1 = new AreaMonitorTask();
        // Both tasks are registered as repeating with the values 10000L and 0L passed to
        // ScheduleManager.
        ScheduleManager.getInstance(context).scheduleRepeating(task1, 10000L, 0L);

        UpdateTccmStatusTask task2 = new UpdateTccmStatusTask();
        ScheduleManager.getInstance(context).scheduleRepeating(task2, 10000L, 0L);
    }

    private void scheduleNextJobs() {
        // The alarm is forced to 10000 ms, that is 10 seconds, from now.
        Date nextTime = new Date(System.currentTimeMillis() + 10000L);
        TimeEngine.getInstance(context).updateAlarmDateForce(nextTime);
    }

    /**
     * インスタンスを停止します。
     */
    public void stopInstance() {
        synchronized (startLock) {
            if (started) {
                // Stopping only acts when started: it clears and persists the flag, removes the
                // trigger listener, resets plugins, unregisters the GCM sender and cancels batch
                // tasks.
                started = false;
                PreferenceHelper.putString(context, "tccm.cfg", "start", "0");

                TriggerRegistry.getInstance(context).clearListener();
                PluginManager.reset();

                final GcmManager gcmManager = GcmManager.getInstance(context);
                gcmManager.unregisterSenderId("YOUR_GCM_SENDER_ID");

                // バッチタスクを削除
                BatchTaskScheduler.cancelBatchTasks(context);

                scheduleJobs();
            }
        }
    }

    /**
     * Tccmが動作しているかをチェックする為に行う。
     *
     * @return boolean true:動作, false:停止
     */
    public boolean isStarted() {
        synchronized (startLock) {
            return started;
        }
    }

    /**
     * 実行待ちのタスクの実行を開始する。
     */
    public void runPendingJobs() {
        Date now = new Date();
        List<BaseTask> jobs = ScheduleManager.getInstance(context).getDueTasks(now);
        List<BaseTask> realObjects = new ArrayList<BaseTask>();

        // Read once, so a start or stop during the loop does not change which tasks pass the
        // filter.
        boolean stopFlag = !isStarted();
        for (BaseTask task : jobs) {
            Log.d("job" + task + " stopFlag:" + stopFlag + " job.canDoOnStop:" + task.canDoOnStop());
            // 停止時に呼ばれたかを判定
            // 停止時は許可されたタスクのみ実行
            if (stopFlag && (!task.canDoOnStop())) {
                // While stopped, only tasks whose canDoOnStop returns true are dispatched; the
                // others are skipped for this call.
                continue;
            }
            realObjects.add(task);
        }
        jobExecutor.dispatchJobs(context, realObjects);
    }

}
