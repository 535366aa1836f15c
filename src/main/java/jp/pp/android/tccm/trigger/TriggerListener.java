/*
 * Area-engine view of one area trigger, carrying an engine type. Equality and hashing use the id
 * alone, so an id-only instance can stand in for a full one when removing from sets or maps.
 */
package jp.pp.android.tccm.trigger;

import java.util.List;

/**
 * エリアエンジンが監視する1件のエリアトリガー. 出入りはエンジンが AreaEvent にして
 * AreaRegistry.handleEvent に渡す. 同じidのものは等しい.
 */
public class TriggerListener extends AreaTrigger {

    private static final long serialVersionUID = 1L;

    private final int engineType;

    /**
     * idだけを持つリスナー (エリアは持たない). 同じidのトリガーと等しいので、その削除に使う.
     *
     * @param engineType エンジンタイプ
     * @param id トリガーID
     */
    public TriggerListener(final int engineType, final String id) {
        super(id, null, null, null);
        this.engineType = engineType;
    }

    /**
     * Only the area specs are copied, not the time specs, and the engine type is fixed to
     * TRIGGER_TYPE.
     */
    TriggerListener(final ContextTrigger source) {
        super(source.getId(), source.getStartDate(), source.getEndDate(), source.getAreaSpecs());
        this.engineType = TRIGGER_TYPE;
    }

    public int getEngineType() {
        return engineType;
    }

    @Override
    public boolean equals(final Object o) {
        // Area lists and engine type are ignored: two listeners are equal whenever their ids
        // match, including when both ids are null.
        if (!(o instanceof TriggerListener)) {
            return false;
        }
        final String id = getId();
        final String other = ((TriggerListener) o).getId();
        return id == null ? other == null : id.equals(other);
    }

    @Override
    public int hashCode() {
        return getId() == null ? 0 : getId().hashCode();
    }

    /** エリア一覧 (AreaSpec). */
    public List<AreaSpec> getAreas() {
        return getAreaSpecs();
    }
}
