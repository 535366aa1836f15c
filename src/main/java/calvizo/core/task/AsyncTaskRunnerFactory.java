package calvizo.core.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * Makes the {@link AsyncTaskRunner} for an AsyncTask: from Honeycomb on, AsyncTask.execute runs tasks one at a time,
 * so the task is run on the thread pool instead.
 */
public final class AsyncTaskRunnerFactory {

    private AsyncTaskRunnerFactory() {
    }

    public static <Params, Progress, Result> AsyncTaskRunner<Params, Progress, Result> newAsyncTaskRunner(
            final AsyncTask<Params, Progress, Result> task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new AsyncTaskRunner<Params, Progress, Result>() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                @SafeVarargs
                public final void start(Params... params) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                }
            };
        }
        return new AsyncTaskRunner<Params, Progress, Result>() {
            @Override
            @SafeVarargs
            public final void start(Params... params) {
                task.execute(params);
            }
        };
    }
}
