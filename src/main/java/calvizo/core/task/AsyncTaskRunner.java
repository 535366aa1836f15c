package calvizo.core.task;

import java.util.concurrent.RejectedExecutionException;

/**
 * Starts an AsyncTask the way the running platform version allows (see {@link AsyncTaskRunnerFactory}).
 */
public interface AsyncTaskRunner<Params, Progress, Result> {

    /**
     * Runs the task with params.
     * @throws RejectedExecutionException when the executor takes no more tasks.
     */
    @SuppressWarnings("unchecked")
    void start(Params... params) throws RejectedExecutionException;
}
