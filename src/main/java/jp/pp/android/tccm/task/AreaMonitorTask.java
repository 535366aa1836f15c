/*
 * Keeps the area registry's set of monitored triggers in step with the area triggers known to
 * TriggerRegistry, and chooses between continuous location use and the hourly POI update job. The
 * trigger IDs registered on the last run are stored in preferences as a comma-separated list. Each
 * run compares that list with the current triggers: it adds the new ones, removes the stale ones
 * and writes back the current list. When any trigger exists, the default client and the location
 * plugin are held and the POI job is cancelled. Otherwise they are released and the POI job is
 * scheduled.
 */
package jp.pp.android.tccm.task;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.pp.android.plugin.BasePlugin;
import jp.pp.android.plugin.PluginUsageTracker;
import jp.pp.android.backgroundtask.ClientRegistry;
import jp.pp.android.backgroundtask.ScheduleManager;
import jp.pp.android.backgroundtask.TccmManager;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.trigger.AreaRegistry;
import jp.pp.android.tccm.trigger.AreaTrigger;
import jp.pp.android.tccm.trigger.TriggerRegistry;

public final class AreaMonitorTask extends BaseTask implements Serializable {

    @Override
    public final String getName() {
        return "area_monitoring";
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
    public final boolean isPeriodic() {
        return true;
    }

    @Override
    public final int execute(Context context) {
        // Monitoring runs only while the manager is started and the "gps_config" preset is exactly
        // "1". In every other case all holds are dropped and the POI job is stopped, whatever
        // triggers exist.
        if (!TccmManager.getInstance(context).isStarted() || !"1".equals(PreferenceHelper.getString(context, "preset", "gps_config"))) {
            ClientRegistry.getInstance(context).releaseDefault();

            PluginUsageTracker.getInstance().removeUser(context, BasePlugin.locationName, "area_monitoring");

            ScheduleManager.getInstance(context).cancelJob("update.poi.job");
            PluginUsageTracker.getInstance().removeUser(context, BasePlugin.locationName, "update.poi.job");

            return RESULT_SUCCESS;
        }

        final String triggerIdsString = PreferenceHelper.getString(context, "area_monitor", "trigger_id_list");
        // TextUtils.split returns an empty array for an empty string, so an empty stored value
        // gives an empty list. It is copied into an ArrayList so it can be changed.
        final List<String> triggerIdList = triggerIdsString != null ? new ArrayList<>(Arrays.asList(TextUtils.split(triggerIdsString, ","))) : new ArrayList<String>();

        final int triggerType = AreaTrigger.TRIGGER_TYPE;
        final List<AreaTrigger> areaTriggers = TriggerRegistry.getInstance(context).getTriggers(triggerType);

        final List<String> validTriggerIdList = new ArrayList<>();
        // The set starts as every stored ID, and each ID still present is removed, so what remains
        // is stale. For example, stored "a,b" and current triggers [b, c] give new [c], stale {a}
        // and valid [b, c].
        final Set<String> invalidTriggerIdSet = new HashSet<>(triggerIdList);
        final List<AreaTrigger> newAreaTriggers = new ArrayList<>();

        for (AreaTrigger trigger : areaTriggers) {
            validTriggerIdList.add(trigger.getId());

            if (invalidTriggerIdSet.contains(trigger.getId())) {
                invalidTriggerIdSet.remove(trigger.getId());
            } else {
                newAreaTriggers.add(trigger);
            }
        }

        // With a null registry nothing is added or removed and the stored list is not rewritten,
        // so the next run computes the same difference again.
        final AreaRegistry areaRegistry = TriggerRegistry.getInstance(context).getAreaRegistry(triggerType);

        if (areaRegistry != null) {
            if (!newAreaTriggers.isEmpty()) {
                areaRegistry.addTriggers(newAreaTriggers);
            }
            if (!invalidTriggerIdSet.isEmpty()) {
                areaRegistry.removeTriggersById(new ArrayList<>(invalidTriggerIdSet));
            }

            PreferenceHelper.setString(context, "area_monitor", "trigger_id_list", TextUtils.join(",", validTriggerIdList));
        }

        // The holds are decided from the live trigger list and do not depend on whether the
        // registry accepted the changes.
        if (validTriggerIdList.size() > 0) {
            ClientRegistry.getInstance(context).acquireDefault();

            PluginUsageTracker.getInstance().addUser(context, BasePlugin.locationName, "area_monitoring");

            // 監視中は定期的なPOI更新ジョブを止める
            ScheduleManager.getInstance(context).cancelJob("update.poi.job");
        } else {
            ClientRegistry.getInstance(context).releaseDefault();

            PluginUsageTracker.getInstance().removeUser(context, BasePlugin.locationName, "area_monitoring");

            final UpdatePoiTask updatePoiTask = new UpdatePoiTask();
            // Scheduled with the arguments 0 and one hour (3,600,000 ms) each time no trigger is
            // found.
            ScheduleManager.getInstance(context).scheduleRepeating(updatePoiTask, 0, 60 * 60 * 1000);
        }

        return RESULT_SUCCESS;
    }
}
