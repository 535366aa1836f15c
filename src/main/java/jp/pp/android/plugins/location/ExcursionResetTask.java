/*
 * A scheduled task that gathers stored content of two kinds for the current date range and passes
 * it to ContentNameBuilder.update; it always reports 1 and runs one day after scheduling, then
 * daily.
 */
package jp.pp.android.plugins.location;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.content2.ContentStore;
import jp.pp.android.tccm.util.ContentNameBuilder;
import jp.pp.android.tccm.util.DateRange;
import jp.pp.android.tccm.task.BaseTask;

public final class ExcursionResetTask extends BaseTask implements Serializable {

    @Override
    public final int execute(Context context) {

        String range = DateRange.currentRange();

        ArrayList<ContentInfo2> gcmList = new ArrayList<ContentInfo2>();
        gcmList.addAll(ContentStore.query(context, range, 8, null, "0"));
        gcmList.addAll(ContentStore.query(context, range, 9, null, "0"));

        ContentNameBuilder.update(context, gcmList);
        return 1;
    }

    @Override
    public final String getName() {
        // LocationPlugin.stop cancels the job by this exact string, so the two must stay equal.
        return "excursion.reset.task";
    }

    @Override
    public final long getDelay() {
        // 1000 ms × 60 × 60 × 24 = 86,400,000 ms, one day.
        return 1000L * 60L * 60L * 24L;
    }

    @Override
    public final long getInterval() {
        return 1000L * 60L * 60L * 24L;
    }

}
