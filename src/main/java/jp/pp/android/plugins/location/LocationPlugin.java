/*
 * Plugin that connects location area triggers to a shared QpsWrapper. initialize registers the
 * profile callback under the location name and builds an AreaEngine around the wrapper; start runs
 * the wrapper and schedules ExcursionResetTask; stop stops the wrapper and cancels that job.
 * initialize must run first, since every other method reads the fields it sets.
 */
package jp.pp.android.plugins.location;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import jp.pp.android.plugin.BasePlugin;
import jp.pp.android.plugin.PluginCallbacks;
import jp.pp.android.plugins.qps.QpsWrapper;
import jp.pp.android.backgroundtask.ScheduleManager;
import jp.pp.android.tccm.trigger.AreaRegistry;
import jp.pp.android.tccm.logging.Log;

public class LocationPlugin extends BasePlugin {
    private QpsWrapper wrapper;
    private AreaEngine areaEngine;
    private Context context;
    PluginCallbacks.ProfileCallback listener;

    @Override
    public final void initialize(Context context) {
        this.context = context;

        listener = PluginCallbacks.getProfileCallback();

        wrapper = QpsWrapper.getInstance(context);
        wrapper.register(locationName, listener);
        areaEngine = new AreaEngine(wrapper);
    }

    @Override
    public final void start() {
        wrapper.start();

        ExcursionResetTask task = new ExcursionResetTask();
        // The task's own delay and interval are used, so it first runs after one day and then
        // repeats daily.
        ScheduleManager.getInstance(context).scheduleRepeating(task, task.getDelay(), task.getInterval());
    }

    @Override
    public final void stop() {
        wrapper.stop();

        Log.d("LocationPlugin#stop ScheduleManager.getManager(context):" + ScheduleManager.getInstance(context));
        // The job is found by name, which must match ExcursionResetTask.getName().
        ScheduleManager.getInstance(context).cancelJob("excursion.reset.task");
    }

    @Override
    public final String getName() {
        return locationName;
    }

    @Override
    public final Set<AreaRegistry> getRequiredTypes() {
        Set<AreaRegistry> types = new HashSet<AreaRegistry>();
        // The returned set is new on each call and holds only this plugin's engine.
        types.add(areaEngine);
        return types;
    }

}
