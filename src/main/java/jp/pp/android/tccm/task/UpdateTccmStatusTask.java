/*
 * Periodically matches three configuration plugins to their "preset" preference values. For each
 * plugin that PluginManager reports as enabled, the value "1" acquires the matching ClientRegistry
 * job type and registers this task as a user of the plugin; any other value releases both. Plugins
 * that are not enabled are left as they are. When the manager is stopped, all three job types and
 * plugin users are released, whether enabled or not.
 */
package jp.pp.android.tccm.task;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.pp.android.plugin.BasePlugin;
import jp.pp.android.plugin.PluginManager;
import jp.pp.android.plugin.PluginUsageTracker;
import jp.pp.android.backgroundtask.ClientRegistry;
import jp.pp.android.backgroundtask.JobType;
import jp.pp.android.backgroundtask.TccmManager;
import jp.pp.android.tccm.common.PreferenceHelper;

public final class UpdateTccmStatusTask extends BaseTask implements Serializable {

    /**
     * Maps each preset key to its plugin name. typeMap in execute maps the same keys to job types,
     * so a new config needs an entry in both.
     */
    private static final HashMap<String, String> CONFIG_KEY_MAP = new HashMap<String, String>() {
        {
            put("quality_config", BasePlugin.profileName);
            put("web_config", BasePlugin.webName);
            put("api_config", BasePlugin.appName);
        }
    };

    @Override
    public final String getName() {
        return "update_tccmstatus_job";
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
        if (!TccmManager.getInstance(context).isStarted()) {
            ClientRegistry.getInstance(context).releaseById(JobType.QUALITY_CONFIG);
            ClientRegistry.getInstance(context).releaseById(JobType.API_CONFIG);
            ClientRegistry.getInstance(context).releaseById(JobType.WEB_CONFIG);

            PluginUsageTracker.getInstance().removeUser(context, BasePlugin.profileName, getName());
            PluginUsageTracker.getInstance().removeUser(context, BasePlugin.webName, getName());
            PluginUsageTracker.getInstance().removeUser(context, BasePlugin.appName, getName());

            return RESULT_SUCCESS;
        }

        final List<String> keyList = new ArrayList<>();
        final HashMap<String, Integer> typeMap = new HashMap<>();
        if (PluginManager.getInstance(context).isEnabled(BasePlugin.profileName)) {
            keyList.add("quality_config");
            typeMap.put("quality_config", JobType.QUALITY_CONFIG);
        }
        if (PluginManager.getInstance(context).isEnabled(BasePlugin.webName)) {
            keyList.add("web_config");
            typeMap.put("web_config", JobType.WEB_CONFIG);
        }
        if (PluginManager.getInstance(context).isEnabled(BasePlugin.appName)) {
            keyList.add("api_config");
            typeMap.put("api_config", JobType.API_CONFIG);
        }

        final HashMap<String, String> presetMap = PreferenceHelper.getStringMap(context, "preset");
        for (String trackedKey : keyList) {
            final String presetValue = presetMap.get(trackedKey);
            // ""+1 is "1". A missing key gives null, which counts as off and releases.
            final boolean flag = ("" + 1).equals(presetValue);
            final String trackedPluginKey = CONFIG_KEY_MAP.get(trackedKey);

            if (flag) {
                ClientRegistry.getInstance(context).acquireById(typeMap.get(trackedKey));
                PluginUsageTracker.getInstance().addUser(context, trackedPluginKey, getName());
            } else {
                ClientRegistry.getInstance(context).releaseById(typeMap.get(trackedKey));
                PluginUsageTracker.getInstance().removeUser(context, trackedPluginKey, getName());
            }
        }

        return RESULT_SUCCESS;
    }
}
