/*
 * Keeps the location plugin in use for one minute per run. It registers "update.poi.job" as a
 * plugin user, sleeps 60,000 ms and removes the user in finally. Both the delay and the interval
 * are one hour. AreaMonitorTask schedules and cancels this job by that same name.
 */
package jp.pp.android.tccm.task;

import android.content.Context;

import java.io.Serializable;

import jp.pp.android.plugin.BasePlugin;
import jp.pp.android.plugin.PluginUsageTracker;

public final class UpdatePoiTask extends BaseTask implements Serializable {

    @Override
    public final String getName() {
        return "update.poi.job";
    }

    @Override
    public final long getDelay() {
        return 60 * 60 * 1000;
    }

    @Override
    public final long getInterval() {
        return 60 * 60 * 1000;
    }

    @Override
    public final int execute(Context context) {
        try {
            PluginUsageTracker.getInstance().addUser(context, BasePlugin.locationName, "update.poi.job");

            // 位置情報プラグインを1分間使用中にしておく
            Thread.sleep(60 * 1000);
        } catch (InterruptedException e) {
        } finally {
            // The user is removed in finally, so the hold ends even when the sleep is interrupted.
            // The interrupt itself is swallowed.
            PluginUsageTracker.getInstance().removeUser(context, BasePlugin.locationName, "update.poi.job");
        }

        return 0;
    }
}
