/*
 * A background task that runs with no delay and repeats every 3600000 ms, which is one hour. Each
 * run records its start time, fetches the remote push config, enables or disables push based on
 * installed-package priorities, applies the fetched limits, and stops the scheduler when the stop
 * flag is 1. Any exception is logged and swallowed, and the task always reports RESULT_SUCCESS.
 */
package jp.pp.android.push;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import jp.pp.android.backgroundtask.BatchTaskScheduler;
import jp.pp.android.backgroundtask.TccmManager;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.task.BaseTask;

public class DateBatchTask extends BaseTask implements Serializable {

    @Override
    public final int execute(final Context context) {
        Log.d("PPPushBatchDateTask Start");
        try {
            // The time is saved before the fetch, so a run counts as done even when the network
            // call fails.
            BatchTaskScheduler.saveBatchTime(context, "batch.get.config", new Date().getTime());
            final PushConfigGetter configurator = new PushConfigGetter(context);
            final Boolean isPushEnable = PushUtils.checkPackagesNotInstalled(context, configurator.priorityLevel, configurator.pkgPriorities);
            // A null result leaves the current push setting unchanged.
            if (isPushEnable != null) {
                PushUtils.setPushEnabled(context, isPushEnable.booleanValue());
            }
            // maxNoticeCount stays -1 when the fetch or parse fails or the key is missing, so the
            // config is not applied in those cases.
            if (configurator.maxNoticeCount != -1) {
                PushConfigLoader.apply(context, configurator, 0, false);
            }
            if (1 == configurator.stopFlag) {
                TccmManager.stop(context);
            }
        } catch (final Exception e) {
            Log.d("PPPushBatchDateTask Error!", e);
        }
        return RESULT_SUCCESS;
    }

    @Override
    public final String getName() {
        return "push.batch.date.task";
    }

    @Override
    public final long getDelay() {
        return 0;
    }

    @Override
    public final long getInterval() {
        return 3600000;
    }
}
