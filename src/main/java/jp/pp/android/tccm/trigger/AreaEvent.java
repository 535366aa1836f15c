/*
 * Immutable record that an area engine passes to AreaRegistry.handleEvent, which forwards its id
 * and direction to TriggerRegistry.onAreaEvent.
 */
package jp.pp.android.tccm.trigger;

/**
 * エリアトリガーの出入り1件.
 */
public class AreaEvent {

    private final String triggerId;
    private final boolean input;

    /**
     * @param triggerId 出入りしたトリガーのid
     * @param input 入ったときtrue、出たときfalse
     */
    public AreaEvent(final String triggerId, final boolean input) {
        this.triggerId = triggerId;
        this.input = input;
    }

    public String getTriggerId() {
        return triggerId;
    }

    public boolean isInput() {
        return input;
    }
}
