/*
 * Single shared registry that keeps triggers by id in insertion order, combines time and area
 * changes into one satisfied flag per trigger, and reports every flip to one listener. Time
 * conditions go out as TimeEngine records and return through onTriggerChanged; area changes come
 * back from an attached AreaRegistry through onAreaEvent. Each change to the trigger map or
 * trigger state is saved while holding the shared lock. Instances come only from getInstance,
 * whose first call loads the saved triggers and subscribes to TimeEngine.
 */
package jp.pp.android.tccm.trigger;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.timetrigger.TimeEngine;

/**
 * 登録されたコンテキストトリガーを保持し、時刻条件を TimeEngine に、エリア条件をエリアエンジン
 * (AreaRegistry) に渡す. 条件の成立・不成立が変わったトリガーをリスナーに通知する.
 * 登録内容は files/ppsdk/triggers.obj に保存され、新しいプロセスでも引き継がれる.
 */
public final class TriggerRegistry implements TimeEngine.TimeEngineListener {

    /**
     * トリガーの成立(isInput=true)・不成立(false)を受け取るリスナー.
     */
    public interface TriggerListener {
        void triggerEvent(List<ContextTrigger> triggers, boolean isInput);
    }

    private static final String FILE_NAME = "/ppsdk/triggers.obj";

    /**
     * One static lock guards instance creation and all mutable state, including the listener
     * field.
     */
    private static final Object lock = new Object();
    private static TriggerRegistry instance;

    private Context context;
    private final LinkedHashMap<String, ContextTrigger> triggers = new LinkedHashMap<String, ContextTrigger>();
    /**
     * Written in full because the nested interface TriggerListener hides the package class of that
     * name; this map caches the per-id area views that getTriggers hands to engines.
     */
    private final HashMap<String, jp.pp.android.tccm.trigger.TriggerListener> areaTriggers =
            new HashMap<String, jp.pp.android.tccm.trigger.TriggerListener>();
    private final HashMap<Integer, AreaRegistry> areaRegistries = new HashMap<Integer, AreaRegistry>();
    private TriggerListener listener;

    private TriggerRegistry(final Context context) {
        this.context = context;
        load();
    }

    public static TriggerRegistry getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new TriggerRegistry(context);
                // The listener is set only on first creation, after the constructor has loaded the
                // saved triggers, so time callbacks find them.
                TimeEngine.getInstance(context).setListener(instance);
            } else {
                // Later calls replace the stored Context, which file() and every TimeEngine lookup
                // use from then on.
                instance.context = context;
            }
            return instance;
        }
    }

    public void setListener(final TriggerListener l) {
        synchronized (lock) {
            listener = l;
        }
    }

    public void clearListener() {
        synchronized (lock) {
            listener = null;
        }
    }

    /**
     * エリアエンジンを登録する.
     */
    public void register(final int uid, final AreaRegistry registry) {
        synchronized (lock) {
            // A second registry under the same uid replaces the first in the map.
            areaRegistries.put(uid, registry);
            // attach is what makes the registry's handleEvent forward events to onAreaEvent.
            registry.attach(this);
        }
    }

    public AreaRegistry getAreaRegistry(final int type) {
        synchronized (lock) {
            return areaRegistries.get(type);
        }
    }

    /**
     * 指定種別のトリガー一覧. エリア種別ではエリア条件を持つトリガーを返す.
     */
    public List<AreaTrigger> getTriggers(final int type) {
        final List<AreaTrigger> list = new ArrayList<AreaTrigger>();
        // Only the area type has triggers here; any other type gets an empty list.
        if (type != AreaTrigger.TRIGGER_TYPE) {
            return list;
        }
        synchronized (lock) {
            for (ContextTrigger trigger : triggers.values()) {
                if (trigger.getAreaSpecs().isEmpty()) {
                    continue;
                }
                // A cached view is reused, so repeated calls return the same objects; register and
                // removeTriggers drop the entry so the next call rebuilds it from current specs.
                jp.pp.android.tccm.trigger.TriggerListener area = areaTriggers.get(trigger.getId());
                if (area == null) {
                    area = new jp.pp.android.tccm.trigger.TriggerListener(trigger);
                    areaTriggers.put(trigger.getId(), area);
                }
                list.add(area);
            }
        }
        return list;
    }

    /**
     * トリガーを登録する. 同じidのトリガーは置き換える. 時刻条件は TimeEngine に登録する.
     */
    public void register(final List<ContextTrigger> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // These lists are filled under the lock and used after it is released, so engine calls and
        // callbacks run without holding it.
        final List<String> replaced = new ArrayList<String>();
        final List<TimeEngine.TriggerRecord> records = new ArrayList<TimeEngine.TriggerRecord>();
        final List<ContextTrigger> fired = new ArrayList<ContextTrigger>();
        synchronized (lock) {
            for (ContextTrigger trigger : list) {
                // Null triggers and triggers without an id are skipped silently.
                if (trigger == null || trigger.getId() == null) {
                    continue;
                }
                if (triggers.containsKey(trigger.getId())) {
                    replaced.add(trigger.getId());
                }
                // Resetting keeps a replaced or reloaded trigger from carrying old counts.
                // satisfied starts at the initial flag, so an initially satisfied trigger reports
                // no "in" when its conditions are first met.
                trigger.timeOnCount = 0;
                trigger.areaIn = false;
                trigger.satisfied = trigger.isInitiallySatisfied();
                triggers.put(trigger.getId(), trigger);
                // The cached area view is dropped so that getTriggers rebuilds it with the new
                // specs.
                areaTriggers.remove(trigger.getId());
                // One record is made per TimeSpec, each carrying the trigger's id and catch
                // period. Spans are joined with commas: ["09:00-10:00","18:00-19:00"] becomes
                // "09:00-10:00,18:00-19:00".
                for (ContextTrigger.TimeSpec spec : trigger.getTimeSpecs()) {
                    final TimeEngine.TriggerRecord rec = new TimeEngine.TriggerRecord();
                    rec.triggerId = trigger.getId();
                    rec.type = spec.type;
                    rec.spareParam = spec.spareParam;
                    rec.timeSpans = TextUtils.join(",", spec.timeSpans);
                    rec.catchStartDatetime = trigger.getStartDate();
                    rec.catchEndDatetime = trigger.getEndDate();
                    rec.io = 0;
                    records.add(rec);
                }
                // 条件を持たないトリガーは登録時に成立する
                if (trigger.getTimeSpecs().isEmpty() && trigger.getAreaSpecs().isEmpty() && !trigger.satisfied) {
                    trigger.satisfied = true;
                    fired.add(trigger);
                }
            }
            // The map is saved before the engines or the listener hear of the change.
            save();
        }
        Log.d("TriggerRegistry#register:" + list);
        final TimeEngine engine = TimeEngine.getInstance(context);
        // Old time conditions of replaced ids are unregistered first, then the new records are
        // registered.
        if (!replaced.isEmpty()) {
            engine.unregisterTriggerConditionList(replaced);
        }
        engine.registerTriggerConditionList(records);
        // An empty fired list produces no callback, because notifyListener returns early.
        notifyListener(fired, true);
    }

    /** removeTriggers の別名. */
    public void unregister(final List<String> triggerIdList) {
        removeTriggers(triggerIdList);
    }

    /**
     * トリガーを削除する. 時刻条件は TimeEngine から外す. エリアエンジンからは AreaMonitorTask が外す.
     */
    public void removeTriggers(final List<String> triggerIdList) {
        if (triggerIdList == null || triggerIdList.isEmpty()) {
            return;
        }
        synchronized (lock) {
            for (String id : triggerIdList) {
                // Unknown ids leave the map unchanged, but the whole list is still passed to
                // TimeEngine.
                triggers.remove(id);
                areaTriggers.remove(id);
            }
            save();
        }
        Log.d("TriggerRegistry#removeTriggers:" + triggerIdList);
        TimeEngine.getInstance(context).unregisterTriggerConditionList(triggerIdList);
    }

    /**
     * TimeEngine から: 時刻条件の入(on)・切(off). 同じidが時刻条件の数だけ来ることがある.
     */
    @Override
    public void onTriggerChanged(final boolean on, final List<String> list) {
        final List<ContextTrigger> in = new ArrayList<ContextTrigger>();
        final List<ContextTrigger> out = new ArrayList<ContextTrigger>();
        synchronized (lock) {
            for (String id : list) {
                final ContextTrigger trigger = triggers.get(id);
                // Ids with no stored trigger are skipped, for example events still arriving for a
                // removed trigger.
                if (trigger == null) {
                    continue;
                }
                // Each occurrence counts separately, and off never goes below zero: two on events
                // followed by one off leave the count at 1.
                trigger.timeOnCount = on ? trigger.timeOnCount + 1 : Math.max(0, trigger.timeOnCount - 1);
                evaluate(trigger, in, out);
            }
            // The map is saved even when nothing flipped, because the counters changed.
            save();
        }
        // "In" reports are sent before "out" reports.
        notifyListener(in, true);
        notifyListener(out, false);
    }

    /**
     * エリアエンジンから: エリアへの出入り.
     */
    void onAreaEvent(final String triggerId, final boolean input) {
        final List<ContextTrigger> in = new ArrayList<ContextTrigger>();
        final List<ContextTrigger> out = new ArrayList<ContextTrigger>();
        synchronized (lock) {
            final ContextTrigger trigger = triggers.get(triggerId);
            if (trigger == null) {
                // For an unknown id this returns inside the lock, with no save and no report.
                return;
            }
            // A trigger keeps a single area flag, so each event overwrites it, whichever area it
            // came from.
            trigger.areaIn = input;
            evaluate(trigger, in, out);
            save();
        }
        notifyListener(in, true);
        notifyListener(out, false);
    }

    private static void evaluate(final ContextTrigger trigger, final List<ContextTrigger> in,
            final List<ContextTrigger> out) {
        final boolean satisfied = trigger.isSatisfied();
        // Only a flip is reported; repeated events that leave the result unchanged add nothing.
        if (satisfied != trigger.satisfied) {
            trigger.satisfied = satisfied;
            (satisfied ? in : out).add(trigger);
        }
    }

    private void notifyListener(final List<ContextTrigger> list, final boolean isInput) {
        if (list.isEmpty()) {
            return;
        }
        final TriggerListener l;
        synchronized (lock) {
            // The listener is read under the lock but called outside it, so a slow callback does
            // not hold up other threads using the registry.
            l = listener;
        }
        if (l != null) {
            l.triggerEvent(list, isInput);
        }
    }

    private File file() {
        return new File(context.getFilesDir() + FILE_NAME);
    }

    /**
     * Every caller holds the lock. Each save overwrites the whole file, and a failure is only
     * logged while the in-memory state stays as it is.
     */
    private void save() {
        final File file = file();
        file.getParentFile().mkdirs();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            // The values are copied into an ArrayList so a plain serializable list is written,
            // keeping insertion order.
            out.writeObject(new ArrayList<ContextTrigger>(triggers.values()));
        } catch (Exception e) {
            Log.e("TriggerRegistry#save", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        final File file = file();
        if (!file.exists()) {
            return;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Triggers come back with their serialized counters and satisfied flag; the area-view
            // cache stays empty until getTriggers is called.
            for (ContextTrigger trigger : (List<ContextTrigger>) in.readObject()) {
                triggers.put(trigger.getId(), trigger);
            }
        } catch (Exception e) {
            Log.e("TriggerRegistry#load", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
