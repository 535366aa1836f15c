/*
 * Base for request tasks: run calls execute, discards its returned code, and releases the wake
 * lock in finally even if execute throws.
 */
package jp.pp.android.tccm.task2;

import jp.pp.android.backgroundtask.WakeLockManager;

public abstract class RequestTask implements Runnable {

    private TaskCallback callback;

    public static int RESULT_SUCCESS = 1;
    public static int RESULT_FAILURE = 2;

    @Override
    public void run() {
        try {
            execute();
            if (callback != null) {
            }
        } finally {
            WakeLockManager.release(this);
        }
    }

    public abstract int execute();

}
