/*
 * Base class for area engines. TriggerRegistry.register stores an engine and attaches itself, and
 * handleEvent then turns engine events into TriggerRegistry.onAreaEvent calls.
 */
package jp.pp.android.tccm.trigger;

import java.util.List;

/**
 * エリアエンジンの基底. TriggerRegistry.register(id, registry) で登録され、
 * handleEvent で受けた出入りを TriggerRegistry に返す.
 */
public abstract class AreaRegistry {

    /**
     * Stays null until attach, and events arriving before that are dropped.
     */
    private TriggerRegistry owner;

    public AreaRegistry() {
    }

    /** 登録用id (エンジンタイプ). */
    public int getId() {
        return getEngineType();
    }

    public abstract int getEngineType();

    public abstract void addTriggers(List<AreaTrigger> list);

    public abstract void removeTriggers(List<String> triggerIdList);

    /** removeTriggers の別名. */
    public void removeTriggersById(final List<String> triggerIdList) {
        removeTriggers(triggerIdList);
    }

    /** 出入りを登録先の TriggerRegistry に渡す. */
    public void handleEvent(final AreaEvent event) {
        final TriggerRegistry registry = owner;
        if (registry != null && event != null) {
            registry.onAreaEvent(event.getTriggerId(), event.isInput());
        }
    }

    /**
     * Package-private, so only TriggerRegistry.register wires an engine to a registry.
     */
    final void attach(final TriggerRegistry registry) {
        this.owner = registry;
    }
}
