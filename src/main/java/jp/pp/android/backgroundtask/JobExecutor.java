/*
 * Runs lists of BaseTask on a fixed pool of three threads. Each task's name is added to
 * ClientRegistry before the task is queued and removed in a finally block when it ends, so the
 * registry lists tasks that are queued or running.
 */
package jp.pp.android.backgroundtask;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.pp.android.tccm.task.BaseTask;

/**
 * バックグランドタスクやスレッドの管理を担当する。
 */
public final class JobExecutor {

    /** スレッドプール */
    private final ExecutorService executor;

    /**
     * コンストラクタです。
     */
    JobExecutor() {
        // At most three tasks run at the same time; extra tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(3);
    }

    /**
     * タスクリストをスレッドプールへ渡し、タスクを実行させる。
     * 
     * @param context Android Context
     * @param tasks タスク
     */
    public void dispatchJobs(Context context, List<BaseTask> tasks) {
        if (executor != null) {
            for (final BaseTask task : tasks) {
                // タスク名でClientを登録
                ClientRegistry.getInstance(context).addClient(task.getName());

                // Registration happens on the calling thread before queuing, so a task counts as a
                // client while it waits.
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Exceptions from a task are caught so the worker thread continues and
                            // the finally block still removes the client.
                            task.execute(context);
                        } catch (Exception e) {
                            // ignore
                        } finally {
                            // タスク終了時にClientを削除
                            ClientRegistry.getInstance(context).removeClient(task.getName());
                        }
                    }
                });
            }
        }
    }
}
