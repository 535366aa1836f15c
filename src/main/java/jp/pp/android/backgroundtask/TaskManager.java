/*
 * Runs request tasks on two thread pools and keeps a queue of timed entries that an AlarmManager
 * broadcast drains. start must come before any other call: it creates the pools, a package-bound
 * PendingIntent and the queue, and registers the alarm receiver. shutdown undoes all of that and
 * nulls the context, which turns registerTask and registerFrontTask into no-ops. When the alarm
 * fires, due entries are moved off the queue, run through registerTask, given a new runAt of
 * interval plus the current time and reinserted. The alarm is then re-armed for the new head. All
 * shared state is guarded by the TaskManager monitor.
 */
package jp.pp.android.backgroundtask;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.task2.RequestTask;

public final class TaskManager {

    /**
     * Created once in the static initializer; callers reach it directly and must call start before
     * queuing work.
     */
    public static TaskManager instance;

    /**
     * ブロードキャストのIntntFilter
     */
    private static String actionName = "jp.profilepassport.android.taskmanager.action";

    /**
     * 確定したタスクを実行するタスクプール
     */
    private ExecutorService taskPool;
    
    /**
     * Unbounded pool for front tasks, so a request from the IPC handler is not held back behind
     * the three workers of taskPool.
     */
    private ExecutorService cachedPool;

    /**
     * Context
     */
    private Context context;

    static {
        instance = new TaskManager();
    }

    /**
     * コンストラクタ
     */
    private TaskManager() {
    }

    /**
     * 実行タイミング待ちタスク
     */
    private LinkedList<TaskEntry> taskQueue;

    /**
     * タイマー用PendingIntent
     */
    private PendingIntent alarmIntent;

    /**
     * Returns at once when start was never called or shutdown already ran, which keeps a second
     * call from touching pools and maps that are null.
     */
    public final synchronized void shutdown() {
        if(context == null) return;
    	shutdownPool(taskPool);
    	taskPool = null;
    	shutdownPool(cachedPool);
    	cachedPool = null;
        
        // Cancelling alarmIntent drops any pending alarm, so the receiver is not called after the
        // queue has been cleared.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        alarmIntent = null;
        this.taskQueue.clear();
        taskQueue = null;
        taskMap.clear();
        taskMap = null;
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so that case is ignored here.
            context.unregisterReceiver(alarmReceiver);
        } catch (IllegalArgumentException ex) {
            //
        }
        context = null;
    }

    public final synchronized void start(Context context) {
        this.context = context;
        // Three fixed workers for background tasks; further tasks wait in the executor's queue.
        taskPool = Executors.newFixedThreadPool(3);
        cachedPool = Executors.newCachedThreadPool();
        Intent i = new Intent(actionName);
        i.setPackage(context.getPackageName());
        alarmIntent = PendingIntent.getBroadcast(context, -102, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        taskQueue = new LinkedList<TaskEntry>();
        taskMap = new java.util.HashMap<String, TaskEntry>();
        IntentFilter intentFilter = new IntentFilter(actionName);
        // Removing any earlier registration first means repeated start calls leave one
        // registration, not several.
        try {
            context.unregisterReceiver(alarmReceiver);
        } catch (IllegalArgumentException ex) {
            //
        }    
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(alarmReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(alarmReceiver, intentFilter);
        }
    }
    
    public final synchronized void registerTask(final RequestTask request) {
        if (context == null) {
            return;
        }
        try {
            // The wake lock is taken before the task is queued so that it covers the whole wait
            // and run; it is released at once if the pool rejects the task.
            WakeLockManager.acquire(context, request);
            taskPool.execute(request);
        } catch (RejectedExecutionException ex) {
            WakeLockManager.release(request);
            Log.d("TaskManager.registTask() Error!", ex);
            // ここに来るのはshutdownした場合のみ．
            // 何もせずに抜けるのが正しい!!!
        }
    }

    public final synchronized void registerFrontTask(final RequestTask request) {
        if (context == null) {
            return;
        }
        try {
            cachedPool.execute(request);
        } catch (RejectedExecutionException ex) {
            Log.d("TaskManager.registFrontTask Error!", ex);
            // ここに来るのはshutdownした場合のみ．
            // 何もせずに抜けるのが正しい!!!
        }
    }
    
    /**
     * shutdownNow interrupts running tasks and returns those that never started; their wake locks
     * are released here because they will never run.
     */
    private static void shutdownPool(ExecutorService executor) {
        executor.shutdown();
        List<Runnable> tasks = executor.shutdownNow();
        for (Runnable task:tasks) {
            try {
                WakeLockManager.release((RequestTask)task);
            } catch (ClassCastException ex) {
                // こないはず
                Log.e("TaskManager#shutdownPool ClassCastException");
            }
        }
    }

    /**
     * alarmManager 用 ブロードキャストレシーバー
     */
    private final BroadcastReceiver  alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d("TaskManager#onReceive:alarmReceiver" + intent.getAction());
            // Due entries are collected while holding the monitor, but registerTask is called
            // after the monitor is released. The monitor is re-entered afterwards to reinsert the
            // entries.
            List<TaskEntry> newEntries = new ArrayList<TaskEntry>();
            final long curTime = new Date().getTime();
            // poll all tasks due and add entries to queue
            synchronized (TaskManager.this) {
                // If shutdown ran before the broadcast arrived, taskQueue is null, so the receiver
                // returns here.
                if (TaskManager.this.context == null) return;
                for (;;) {
                    if (taskQueue.size() <= 0) {
                        // no jobs
                        break;
                    }
                    TaskEntry entry = taskQueue.getFirst();
                    if (entry == null || entry.runAt > curTime) {
                        // not due, exit
                        break;
                    }
                    Log.d("TASK INFO:" + entry.key + "/" + entry.runAt + "/"
                            + entry.task + "/" + entry.interval);
                    taskQueue.remove(0);
                    newEntries.add(entry);
                }
            }
            for (TaskEntry entry:newEntries) {
                // register task
                Log.d("Register task:" + entry.key);
                registerTask(entry.task);
                // reset run at for repeated job
                entry.runAt = entry.interval + curTime;
            }
            synchronized (TaskManager.this) {
                // Rechecked because shutdown may have run between the two synchronized blocks.
                if (TaskManager.this.context == null) return;
                // queue remaining due jobs
                TaskEntry firstEntry = null;
                // Example: the queue after polling is [500], curTime is 250 and the polled
                // intervals are 1000 and 60, giving runAt values of 1250 and 310. 1250 goes in at
                // index 1 and 310 at index 0, so the alarm is set for 310.
                for (TaskEntry entry:newEntries) {
                    // insert sorted, get index for first entry if reinserted
                    int index = insertSorted(entry);
                    if (index == 0) {
                        firstEntry = entry;
                    }
                }
                // find alarm entry
                if (firstEntry == null && taskQueue.size() > 0) {
                    firstEntry = taskQueue.getFirst();
                }
                // re-schedule alarm
                if (firstEntry != null) {
                    resetAlarm(firstEntry.runAt);
                }
            }
        }
    };

    private HashMap<String,TaskEntry> taskMap;
    
    /**
     * タスクリストの比較クラス．Runat の昇順
     */
    private final TaskTimeComparator comparator = new TaskTimeComparator();

    public static final class TaskTimeComparator implements Comparator {
        @Override
        public final int compare(Object object1, Object object2) {
            TaskEntry entry1 = (TaskEntry)object1;
            TaskEntry entry2 = (TaskEntry)object2;
            long runAt1 = entry1.runAt;
            long runAt2 = entry2.runAt;

            // Compares instead of subtracting, so a long difference is never narrowed to an int
            // result.
            return (runAt1 == runAt2) ? 0 : ((runAt1 > runAt2) ? 1 : -1);
        }
    }

    /**
     * タスクを挿入(昇順)
     *
     * @param entry 挿入されるタスク
     * @return 挿入された index
     */
    private int insertSorted(TaskEntry entry){
        // On a runAt tie, binarySearch returns the index of a matching entry and the new entry
        // goes in before it. On a miss it returns -(insertion point)-1; for queue [100,300] and
        // runAt 200 that is -2, which becomes index 1.
        int index = Collections.binarySearch(taskQueue, entry, comparator);
        if (index < 0) {
            // not found, get insert position
            index = -1 - index;
        }
        taskQueue.add(index, entry);
        return index;
    }

    /**
     * TaskEntry
     */
    private static final class TaskEntry {
    	String key; // taskKey/appName
    	RequestTask task; // タスクオブジェクト
    	long runAt; // millisec 単位で時間を指定
    	long interval; // 繰り返しタスクの場合の実行間隔
    }

    /**
     * AlarmService を再設定
     *
     * @param time 起動時間(millisec 単位)
     */
    private void resetAlarm(long time) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time. Each call reuses the same
        // alarmIntent, so the new time replaces the earlier alarm rather than adding a second one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
    }
}
