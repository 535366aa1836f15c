/*
 * Each run passes the current time to TimeEngine.updateCurrentDate and returns RESULT_SUCCESS. The
 * task does not override isPeriodic, so the base default of false applies.
 */
package jp.pp.android.tccm.task;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import jp.pp.android.tccm.timetrigger.TimeEngine;

public final class TimeEngineTask extends BaseTask implements Serializable {

    @Override
    public final String getName() {
        return "time_engine";
    }

    @Override
    public final long getDelay() {
        return 0;
    }

    @Override
    public final long getInterval() {
        return 0;
    }

    @Override
    public final int execute(Context context) {
        TimeEngine.getInstance(context).updateCurrentDate(new Date());
        return RESULT_SUCCESS;
    }
}
